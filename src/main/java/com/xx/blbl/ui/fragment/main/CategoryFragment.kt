/*
 * Fills a paged video grid from one of three requests chosen by the "id" argument. Each
 * PageCallback maps its response to an item list and a has-more flag.
 */
package com.xx.blbl.ui.fragment.main

import android.os.Bundle
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.VideoGridAdapter
import com.xx.blbl.ui.fragment.BaseRecyclerFragment
import org.koin.android.ext.android.inject

/**
 * Video grid of one category: id 0 is the recommended feed, [HOT_ID] the hot list, any other id a
 * zone whose ranking is listed (one page).
 */
open class CategoryFragment : BaseRecyclerFragment<VideoModel>() {
    val networkManager: NetworkManager by inject()

    init {
        // The hot list request sends this as its page size.
        pageSize = 20
    }

    override fun createAdapter(): BaseListAdapter = VideoGridAdapter()

    override fun loadPage(pageIndex: Int) {
        loading = true
        if (pageIndex == 1) showLoading(true)
        // A missing argument gives 0, the recommended feed.
        when (val id = arguments?.getInt("id") ?: 0) {
            // The recommended feed sends the page index twice and always reports more pages.
            0 -> networkManager.getRecommendVideos(pageIndex, pageIndex, PageCallback(this, pageIndex) { it?.item to true })
            // The hot list has more while no_more is false, so a null body ends paging.
            HOT_ID -> networkManager.getHotVideos(pageIndex, pageSize, PageCallback(this, pageIndex) { it?.list to (it?.no_more == false) })
            else -> networkManager.getRanking(id, PageCallback(this, pageIndex) { it?.list to false })
        }
    }

    companion object {
        const val HOT_ID = 1005

        fun newInstance(id: Int) = CategoryFragment().apply {
            arguments = Bundle().apply { putInt("id", id) }
        }
    }
}
