package com.xx.blbl.ui.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.ui.fragment.GridFocusSearchListener

/**
 * Grid whose focus search can be decided by [focusSearchListener] first. A layout that meets
 * adapter notifications out of step with the items is dropped instead of crashing.
 */
class WrapContentGirdLayoutManager(spanCount: Int) : GridLayoutManager(null as Context?, spanCount) {
    @JvmField
    var focusSearchListener: GridFocusSearchListener? = null

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        return focusSearchListener?.onFocusSearch(focused, direction)
            ?: super.onInterceptFocusSearch(focused, direction)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
