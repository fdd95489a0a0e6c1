package com.xx.blbl.ui.fragment

import android.view.View

/**
 * Keeps focus on the last row (down) or the last item (right) of a paged grid instead of letting
 * it leave the list, and asks for the next page there while more pages exist.
 */
class GridFocusSearchListener(val fragment: BaseRecyclerFragment<*>) {
    fun onFocusSearch(focused: View, direction: Int): View? {
        val recyclerView = fragment.recyclerView ?: return null
        val itemView = recyclerView.findContainingItemView(focused) ?: return null
        val position = recyclerView.getChildLayoutPosition(itemView)
        val count = fragment.adapter?.items?.size ?: return null
        if (position < 0) return null
        val atEnd = when (direction) {
            View.FOCUS_DOWN -> position + fragment.getSpanCount() >= count
            View.FOCUS_RIGHT -> position >= count - 1
            else -> false
        }
        if (!atEnd) return null
        if (fragment.hasMorePages && !fragment.loading) {
            fragment.pageIndex++
            fragment.loadPage(fragment.pageIndex)
        }
        return focused
    }
}
