/*
 * Plays series episodes through the shared video player. play turns an episode into a VideoModel
 * and a play-list entry, passes them as arguments and shows the player. requestPlayInfo fetches
 * play info on the view scope by episode id and hands the result or an error message to
 * onPlayInfo.
 */
package com.xx.blbl.ui.fragment.detail

import adapter.PlayListItem
import android.os.Bundle
import com.xx.blbl.model.series.EpisodeModel
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import kotlinx.coroutines.launch

/**
 * Player of a series episode: its play info comes by episode id, and leaving posts "playEpisode".
 */
class PGCPlayerFragment : VideoPlayerFragment() {
    /**
     * Uses the play-list item's epid when it is non-zero, else the model's epid, else 0.
     */
    private val epId: Long get() = playListItem?.epid?.takeIf { it != 0L } ?: videoModel?.epid ?: 0L

    override fun requestPlayInfo() {
        val model = videoModel ?: return
        viewScope().launch {
            val result = awaitResult {
                networkManager.getVideoPlayPgcInfo(
                    model.aid.takeIf { it != 0L }, model.bvid.ifEmpty { null }, epId, model.cid, quality(), 4048, 1, it
                )
            }
            // On failure the result is null and the message is the exception's. When the body
            // itself is null, both are null.
            onPlayInfo(result.getOrNull()?.result, result.getOrNull()?.message ?: result.exceptionOrNull()?.message)
        }
    }

    /**
     * For example, epId 123 at 45000 ms with index 2 gives "playEpisode|123|45000|2"; the index is
     * empty without a play-list item.
     */
    override fun progressEvent(positionMs: Long): String = "playEpisode|$epId|$positionMs|${playListItem?.index ?: ""}"

    companion object {
        /** Plays [episode] of the series [detail], from [progress] seconds. */
        fun play(activity: MainActivity?, detail: EpisodesDetailModel, episode: EpisodeModel, progress: Long = 0) {
            // The trim drops the trailing space when long_title is empty.
            val title = "${episode.title} ${episode.long_title}".trim()
            val model = VideoModel().also {
                it.aid = episode.aid
                it.bvid = episode.bvid
                it.cid = episode.cid
                it.epid = episode.id
                it.sid = detail.season_id
                it.title = title
                it.progress = progress
            }
            val player = PGCPlayerFragment()
            player.arguments = Bundle().apply {
                putSerializable("model", model)
                putSerializable("playListItem", PlayListItem(episode.cid, title, true, episode.id, episode.title))
            }
            // Nothing is shown when the activity is null.
            activity?.showFragment(player, "videoPlayer")
        }
    }
}
