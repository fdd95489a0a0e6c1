package com.xx.blbl.ui.fragment.detail

import com.xx.blbl.ui.fragment.VideoPlayerFragment
import kotlinx.coroutines.launch

/**
 * Player of a series episode: its play info comes by episode id, and leaving posts "playEpisode".
 */
class PGCPlayerFragment : VideoPlayerFragment() {
    private val epId: Long get() = playListItem?.epid?.takeIf { it != 0L } ?: videoModel?.epid ?: 0L

    override fun requestPlayInfo() {
        val model = videoModel ?: return
        viewScope().launch {
            val result = awaitResult {
                networkManager.getVideoPlayPgcInfo(
                    model.aid.takeIf { it != 0L }, model.bvid.ifEmpty { null }, epId, model.cid, quality(), 4048, 1, it
                )
            }
            onPlayInfo(result.getOrNull()?.result, result.getOrNull()?.message ?: result.exceptionOrNull()?.message)
        }
    }

    override fun progressEvent(positionMs: Long): String = "playEpisode|$epId|$positionMs|${playListItem?.index ?: ""}"
}
