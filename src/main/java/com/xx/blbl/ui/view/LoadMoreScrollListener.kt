/*
 * Loads the next page when the last visible item comes within a set distance of the list's end,
 * for the two kinds of target chosen by type; any other type does nothing.
 */
package com.xx.blbl.ui.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.holder.SearchResultHolder
import com.xx.blbl.ui.fragment.BaseRecyclerFragment

// Asks for the next page near the end of a list. Type 1 pages a BaseRecyclerFragment, type 5 the
// search results.
class LoadMoreScrollListener(val target: Any, val type: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Grid layouts extend LinearLayoutManager, so they pass this cast, and any other manager
        // is ignored.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val count = layoutManager.itemCount
        when (type) {
            1 -> {
                val fragment = target as BaseRecyclerFragment<*>
                // For example, with 40 items and preloadDistance 5, loading starts once the last
                // visible position reaches 35. The page number rises before loadPage, and
                // PageCallback lowers it again on failure.
                if (!fragment.loading && fragment.hasMorePages && count <= lastVisible + fragment.preloadDistance) {
                    fragment.pageIndex++
                    fragment.loadPage(fragment.pageIndex)
                }
            }

            5 -> {
                val holder = target as SearchResultHolder
                // The first visible position is recorded on every scroll, before the paging check.
                holder.scrollPosition = layoutManager.findFirstVisibleItemPosition()
                // Here the page size serves as the preload distance.
                if (!holder.loading && holder.canLoadMore && count <= lastVisible + holder.pageSize) {
                    holder.page++
                    holder.requestSearch()
                }
            }
        }
    }
}
