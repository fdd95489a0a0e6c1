/*
 * Pages the watch history into a video grid using the cursor (max, view_at) returned by each
 * answer. Page 1 resets the cursor and records the shown user. The PageCallback mapping stores the
 * new cursor before building VideoModels. When the user changes on sign-in, the grid reloads from
 * page 1.
 */
package com.xx.blbl.ui.fragment.main

import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.VideoGridAdapter
import com.xx.blbl.ui.fragment.BaseRecyclerFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import settings.SettingsStore

/**
 * Tab 3: the watch history, newest first. Each page continues from the cursor the last one gave.
 */
class HistoryFragment : BaseRecyclerFragment<VideoModel>() {
    val networkManager: NetworkManager by inject()
    val settings: SettingsStore by inject()
    // mid whose history is shown, 0 when signed out
    var shownUserId = 0L
    /**
     * Cursor from the last answer, sent to ask for the next page; both are 0 for page 1.
     */
    var max = 0L
    var viewAt = 0L

    override fun createAdapter(): BaseListAdapter = VideoGridAdapter()

    override fun loadPage(pageIndex: Int) {
        loading = true
        if (pageIndex == 1) {
            // The user is recorded only when loading starts over.
            shownUserId = if (settings.isLoggedIn) settings.userId else 0L
            max = 0
            viewAt = 0
            showLoading(true)
        }
        // viewAt is narrowed to Int for the request.
        networkManager.getHistory(max, viewAt.toInt(), PageCallback(this, pageIndex) { data ->
            max = data?.cursor?.max ?: 0
            viewAt = data?.cursor?.view_at ?: 0
            val videos = data?.list?.map { item ->
                VideoModel().apply {
                    val history = item.history
                    aid = history?.oid ?: 0
                    bvid = history?.bvid ?: ""
                    cid = history?.cid ?: 0
                    epid = history?.epid ?: 0
                    // sid is taken from kid only for "pgc" entries.
                    if (history?.business == "pgc") sid = item.kid
                    title = item.title
                    pic = item.cover
                    duration = item.duration
                    progress = item.progress
                    // pubdate holds the time the item was watched.
                    pubdate = item.view_at
                    owner = OwnerModel().also { it.name = item.author_name; it.mid = item.author_mid }
                }
            }
            // More pages follow while max is non-zero, so a 0 or missing cursor ends paging.
            videos to (max != 0L)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: String?) {
        // Same rule as the favourites tab: reload only when the signed-in mid differs from the one
        // shown.
        if ((event == "signIn" || event == "updateUserInfo") && view != null &&
            shownUserId != (if (settings.isLoggedIn) settings.userId else 0L)
        ) {
            refresh()
        }
    }
}
