/*
 * Pages the two lists of DynamicFragment as they scroll, reading and updating the fragment's
 * counters and loading flags directly. For the following list it asks NetworkManager for the next
 * page of the signed-in user's following. For the grid it raises the page and calls
 * DynamicFragment.loadNextPage. A request starts only when nothing is loading and more items are
 * known to exist.
 */
package com.xx.blbl.ui.fragment.main

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R

// type 0 pages the following list, any other type pages the dynamic grid
class FeedScrollListener(val fragment: DynamicFragment, val type: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (type) {
            0 -> {
                fragment.linearLayoutManager?.let { layoutManager ->
                    fragment.followItemCount = layoutManager.itemCount
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    // Example: with 30 items and item 18 the last visible one, 30 <= 18 + 12, so
                    // the next page is requested; at item 17 it is not.
                    if (!fragment.loadingFollowing && fragment.followItemCount <= lastVisible + fragment.followPreloadThreshold && fragment.hasMoreFollowing) {
                        fragment.followPage++
                        fragment.loadingFollowing = true
                        fragment.lazyHolder.value.getFollowing(fragment.userSession.userId.toString(), fragment.followPage, FollowingCallback(fragment, 1))
                    }
                }
                // Reaching the end also starts a load when the threshold check did not, and it
                // blocks the tab bar's focus. The loading flag set above keeps both checks from
                // firing on the same scroll.
                if (!recyclerView.canScrollVertically(1) && !fragment.loadingFollowing && fragment.hasMoreFollowing) {
                    fragment.followPage++
                    fragment.loadingFollowing = true
                    fragment.mainActivity?.findViewById<View>(R.id.myTabView)?.let {
                        if (it is ViewGroup) it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                    fragment.lazyHolder.value.getFollowing(fragment.userSession.userId.toString(), fragment.followPage, FollowingCallback(fragment, 1))
                }
            }

            else -> {
                fragment.gridLayoutManager?.let { layoutManager ->
                    fragment.dynamicItemCount = layoutManager.itemCount
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    // Same threshold rule, using preloadThreshold. The page is raised here, before
                    // loadNextPage reads it.
                    if (!fragment.loadingDynamic && fragment.dynamicItemCount <= lastVisible + fragment.preloadThreshold && fragment.hasMoreDynamic) {
                        fragment.page++
                        DynamicFragment.loadNextPage(fragment)
                    }
                }
            }
        }
    }
}
