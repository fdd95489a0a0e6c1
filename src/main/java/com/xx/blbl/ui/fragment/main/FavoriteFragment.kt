/*
 * Lists the signed-in user's favourite folders, with a second fragment that pages one folder's
 * videos. FavoriteFragment loads all folders in a single request keyed by the user's mid, or shows
 * the sign-in hint without any request. A tap on a folder opens FavoriteFolderFragment with the
 * folder id. That fragment maps each media entry to a VideoModel for the grid. Sign-in events on
 * the event bus reload the folder list only when the user differs from the one shown.
 */
package com.xx.blbl.ui.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.favorite.FolderDetailModel
import com.xx.blbl.model.video.StatModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.VideoGridAdapter
import com.xx.blbl.ui.fragment.BaseRecyclerFragment
import listener.OnItemClickListener
import listener.OnItemLongClickListener
import listholder.TextItemHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import settings.SettingsStore

/**
 * Tab 4: the favourite folders of the signed-in user; a folder opens its videos. Signed out it
 * shows the sign-in hint instead.
 */
class FavoriteFragment : BaseRecyclerFragment<FolderDetailModel>() {
    val networkManager: NetworkManager by inject()
    val settings: SettingsStore by inject()
    // mid whose folders are shown, 0 when signed out
    var shownUserId = 0L

    override fun createAdapter(): BaseListAdapter = FolderAdapter(this)

    override fun loadPage(pageIndex: Int) {
        // The mid is read again on every load, so the event check compares against what was last
        // loaded.
        shownUserId = if (settings.isLoggedIn) settings.userId else 0L
        // When signed out, the list is cleared, paging is stopped and the hint is shown; no
        // request is made.
        if (shownUserId == 0L) {
            adapter?.setItems(emptyList())
            setHasMorePages(false)
            showEmptyView(R.mipmap.icon_no_login, getString(R.string.favorite_not_logged_in))
            return
        }
        loading = true
        showLoading(true)
        // Folders arrive as a single page, so has-more is false.
        networkManager.getFavoriteFolders(shownUserId, PageCallback(this, pageIndex) { it?.list to false })
    }

    /**
     * When signed in this reloads; otherwise it opens sign-in instead.
     */
    override fun onReload() {
        if (settings.isLoggedIn) refresh() else mainActivity?.showSignInFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: String?) {
        // A reload happens only while the view exists and the current user differs from
        // shownUserId. Repeated info updates for the same user therefore send no request.
        if ((event == "signIn" || event == "updateUserInfo") && view != null &&
            shownUserId != (if (settings.isLoggedIn) settings.userId else 0L)
        ) {
            refresh()
        }
    }

    fun openFolder(folder: FolderDetailModel) {
        mainActivity?.showFragment(FavoriteFolderFragment.newInstance(folder.id), "favoriteFolder")
    }

    class FolderAdapter(val fragment: FavoriteFragment) : BaseListAdapter() {
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_text_row, parent, false)
            // A tap opens the folder; the long click returns false, so it is not consumed.
            return TextItemHolder(view, OnItemClickListener { _, position ->
                (getItem(position) as? FolderDetailModel)?.let { fragment.openFolder(it) }
            }, OnItemLongClickListener { _, _ -> false })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = getItem(position) as? FolderDetailModel ?: return
            if (holder is TextItemHolder) {
                holder.titleText.text = folder.title
                // The subtitle fills the folder-count string with media_count.
                holder.subtitleText.text = holder.itemView.context.getString(R.string.favorite_folder_count, folder.media_count)
            }
        }
    }
}

/**
 * The videos of one favourite folder, paged.
 */
class FavoriteFolderFragment : BaseRecyclerFragment<VideoModel>() {
    val networkManager: NetworkManager by inject()

    init {
        // Sent with each page index in the folder request.
        pageSize = 20
    }

    override fun createAdapter(): BaseListAdapter = VideoGridAdapter()

    override fun loadPage(pageIndex: Int) {
        loading = true
        if (pageIndex == 1) showLoading(true)
        // A missing id argument gives 0.
        val id = arguments?.getLong("id") ?: 0L
        networkManager.getFavoriteFolderDetail(id, pageIndex, pageSize, PageCallback(this, pageIndex) { data ->
            data?.medias?.map { media ->
                VideoModel().apply {
                    // The media id becomes the video's aid.
                    aid = media.id
                    bvid = media.bvid
                    title = media.title
                    pic = media.cover
                    duration = media.duration
                    pubdate = media.pubtime
                    owner = media.upper
                    stat = StatModel().also {
                        // Missing counts become 0.
                        it.view = media.cnt_info?.play ?: 0
                        it.danmaku = media.cnt_info?.danmaku ?: 0
                    }
                }
            } to (data?.has_more == true)
        })
    }

    companion object {
        fun newInstance(id: Long) = FavoriteFolderFragment().apply {
            arguments = Bundle().apply { putLong("id", id) }
        }
    }
}
