/*
 * Builds the main screen's tabs: a ViewPager driven by MainPagerAdapter, with a TabLayout tied to
 * it. initView fills the adapter with nineteen CategoryModel entries in tab order, each pairing an
 * id with a label from string resources. onDestroyView empties the list and detaches the adapter
 * before the base teardown runs.
 */
package com.xx.blbl.ui.fragment.main

import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.xx.blbl.R
import com.xx.blbl.model.CategoryModel
import com.xx.blbl.ui.fragment.BaseCacheFragment
import pager.MainPagerAdapter

class MainTabsFragment : BaseCacheFragment() {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    var pagerAdapter: MainPagerAdapter? = null

    override val layoutId: Int get() = R.layout.fragment_main_tabs

    override fun initView(view: View) {
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)

        childFragmentManager.let { fm ->
            pagerAdapter = MainPagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT).apply { categories = ArrayList() }
            viewPager?.adapter = pagerAdapter
            tabLayout?.setupWithViewPager(viewPager)
        }
        // One page on each side of the current one is kept alive.
        viewPager?.offscreenPageLimit = 1

        // Tab order follows this list, and each id is passed to CategoryModel unchanged.
        val newList = ArrayList<CategoryModel>()
        newList.add(getString(R.string.main_tab_recommend).let { CategoryModel(0, it) })
        newList.add(getString(R.string.main_tab_hot).let { CategoryModel(1005, it) })
        newList.add(getString(R.string.main_tab_music).let { CategoryModel(1003, it) })
        newList.add(getString(R.string.main_tab_dance).let { CategoryModel(1004, it) })
        newList.add(getString(R.string.main_tab_game).let { CategoryModel(1008, it) })
        newList.add(getString(R.string.main_tab_knowledge).let { CategoryModel(1010, it) })
        newList.add(getString(R.string.main_tab_tech).let { CategoryModel(1012, it) })
        newList.add(getString(R.string.main_tab_automobile).let { CategoryModel(1018, it) })
        newList.add(getString(R.string.main_tab_life).let { CategoryModel(1013, it) })
        newList.add(getString(R.string.main_tab_kichiku).let { CategoryModel(160, it) })
        newList.add(getString(R.string.main_tab_fashion).let { CategoryModel(1020, it) })
        newList.add(getString(R.string.main_tab_sports).let { CategoryModel(1024, it) })
        newList.add(getString(R.string.main_tab_digital).let { CategoryModel(1007, it) })
        newList.add(getString(R.string.main_tab_food).let { CategoryModel(1014, it) })
        newList.add(getString(R.string.main_tab_animal).let { CategoryModel(5, it) })
        newList.add(getString(R.string.main_tab_tv).let { CategoryModel(1001, it) })
        newList.add(getString(R.string.main_tab_movie).let { CategoryModel(177, it) })
        newList.add(getString(R.string.main_tab_cinema).let { CategoryModel(23, it) })
        newList.add(getString(R.string.main_tab_documentary).let { CategoryModel(11, it) })

        // The list is replaced in place and the adapter is notified, so the pager and tabs
        // rebuild.
        pagerAdapter?.let {
            it.categories.clear()
            it.categories.addAll(newList)
            it.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // Categories are emptied and the adapter is notified before the pager's views and adapter
        // are removed. Then the base teardown runs and the references are dropped.
        pagerAdapter?.let {
            it.categories.clear()
            it.notifyDataSetChanged()
        }

        viewPager?.removeAllViews()
        viewPager?.let {
            it.adapter = null
        }

        super.onDestroyView()
        tabLayout = null
        pagerAdapter = null
        viewPager = null
    }
}
