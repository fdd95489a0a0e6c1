package com.xx.blbl.ui.fragment.detail

import android.view.View
import listener.OnItemClickListener

/**
 * Episode list click: the header plays the last watched episode (or the first), a row its episode,
 * resuming where the progress says.
 */
class EpisodeClickListener(private val fragment: EpisodeListFragment) : OnItemClickListener {
    override fun onClick(view: View?, position: Int) {
        val detail = fragment.adapter?.detail ?: return
        val episodes = detail.episodes ?: return
        val progress = detail.user_status?.progress
        val episode = (if (position == 0) episodes.firstOrNull { it.id == progress?.last_ep_id } ?: episodes.firstOrNull()
        else episodes.getOrNull(position - 1)) ?: return
        val resume = if (progress != null && progress.last_ep_id == episode.id) progress.last_time else 0
        PGCPlayerFragment.play(fragment.mainActivity, detail, episode, resume)
    }
}
