package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.xx.blbl.model.CategoryModel
import com.xx.blbl.ui.fragment.main.CategoryFragment

/**
 * One video grid page per category, titled with the category name.
 */
class MainPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    var categories = ArrayList<CategoryModel>()

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment = CategoryFragment.newInstance(categories[position].id)

    override fun getPageTitle(position: Int): CharSequence = categories[position].name

    // Pages are rebuilt on every change, so emptying the categories drops them.
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
}
