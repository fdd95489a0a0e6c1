package handlers

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Back button of a sub-page: the activity's Back, which also restores the tab bar and focus.
 */
class ViewClickHandler(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
