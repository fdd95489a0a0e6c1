package com.xx.blbl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.fragment.detail.EpisodeListFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import listener.OnItemClickListener
import listener.OnItemFocusListener
import listholder.VideoCardHolder

/**
 * Grid of video cards. A click opens the video; the focused card is remembered for focus restore.
 */
open class VideoGridAdapter : BaseListAdapter() {
    open val forceSingleLineTitle = false

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
        return VideoCardHolder(view, OnItemClickListener { v, position -> onItemClick(v, position) },
            forceSingleLineTitle, OnItemFocusListener { v, position, hasFocus ->
                if (hasFocus) {
                    focusedView = v
                    lastFocusedPosition = position
                }
            })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is VideoCardHolder && item is VideoModel) {
            holder.bindVideo(item)
        }
    }

    open fun onItemClick(view: View?, position: Int) {
        val video = getItem(position) as? VideoModel ?: return
        openVideo(view?.context as? MainActivity, video)
    }
}

/**
 * A series item (sid != 0) opens its episode list, any other video its detail page.
 */
fun openVideo(activity: MainActivity?, video: VideoModel) {
    if (video.sid != 0L) {
        val fragment = EpisodeListFragment()
        fragment.arguments = Bundle().apply {
            putLong("seasonId", video.sid)
            putLong("episodeId", video.epid)
            putString("title", video.title)
        }
        activity?.showFragment(fragment, "seriesEpisodes")
    } else {
        val fragment = VideoDetailFragment()
        fragment.arguments = Bundle().apply { putSerializable("model", video) }
        activity?.showFragment(fragment, "videoDetail")
    }
}
