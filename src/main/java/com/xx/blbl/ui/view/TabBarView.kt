/*
 * Wires the buttons inside myTabView to one listener and marks the selected tab. Each click
 * reports the button's position in tabIds, so that array fixes the tab order.
 */
package com.xx.blbl.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.xx.blbl.R

/**
 * 左侧 Tab 栏，按钮在 myTabView 中。
 */
class TabBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun interface OnTabClickListener {
        // index 为 Tab 序号，搜索、设置、头像为 -1
        fun onTabClick(view: View, index: Int)
    }

    // 按 Tab 顺序：推荐、分区、动态、历史、收藏、我的
    private val tabIds = intArrayOf(
        R.id.button_home, R.id.button_category, R.id.button_dynamic,
        R.id.button_history, R.id.button_favorite, R.id.button_me
    )
    /**
     * This stays null until setOnTabClick is called, and clicks before that do nothing.
     */
    private var listener: OnTabClickListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val group = findViewById<ViewGroup>(R.id.myTabView)
        for (i in 0 until group.childCount) {
            val button = group.getChildAt(i)
            // Every child of myTabView, not only the six tabs, gets the key listener and the click
            // handler.
            button.setOnKeyListener(KeepFocusInTabBarOnKeyListener())
            // indexOf gives -1 for an id outside tabIds.
            button.setOnClickListener { listener?.onTabClick(it, tabIds.indexOf(it.id)) }
        }
    }

    fun setOnTabClick(listener: OnTabClickListener) {
        this.listener = listener
    }

    fun setSelectedTab(index: Int) {
        for (i in tabIds.indices) {
            // Only the matching tab is selected, and an index outside 0..5, such as -1, clears
            // them all.
            findViewById<View>(tabIds[i]).isSelected = i == index
        }
    }
}
