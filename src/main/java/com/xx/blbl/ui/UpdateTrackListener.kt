package com.xx.blbl.ui

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.microsoft.appcenter.distribute.DistributeListener
import com.xx.blbl.R
import com.xx.blbl.ui.fragment.SettingsFragment
import com.xx.blbl.ui.fragment.main.SearchFragment
import com.xx.blbl.ui.view.TabBarView
import util.ToastHelper

/**
 * Tab 栏的点击，以及检查更新的结果。
 */
class UpdateTrackListener(private val activity: MainActivity) : TabBarView.OnTabClickListener, DistributeListener {
    override fun onTabClick(view: View, index: Int) {
        when (view.id) {
            R.id.button_search -> activity.showFragment(SearchFragment(), "search")
            R.id.button_setting -> activity.showFragment(SettingsFragment(), "settings")
            // 头像：已登录进入“我的”，未登录打开登录页
            R.id.image_avatar -> if (activity.settings.isLoggedIn) selectTab(5) else activity.showSignInFragment()
            else -> if (index >= 0) selectTab(index)
        }
    }

    private fun selectTab(index: Int) {
        activity.leftTabView.setSelectedTab(index)
        activity.selectTab(index)
    }

    override fun onNoReleaseAvailable(activity: Activity) {
        ToastHelper.showToast(Toast.LENGTH_SHORT, activity, activity.getString(R.string.no_update))
    }
}
