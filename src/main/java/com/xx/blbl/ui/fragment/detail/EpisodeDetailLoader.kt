/*
 * Waits on the callback request for the episode detail, hides loading, then either shows a
 * load-failed empty view or gives the detail to the adapter and redraws.
 */
package com.xx.blbl.ui.fragment.detail

import com.xx.blbl.R
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the series of the fragment's season (or episode) into its adapter. A missing id (0) is not sent.
 */
class EpisodeDetailLoader(private val fragment: EpisodeListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val seasonId = fragment.seasonId?.takeIf { it != 0L }
        val episodeId = fragment.episodeId?.takeIf { it != 0L }
        // A null id leaves it to the server to pick by the other id.
        val result = awaitResult { fragment.lazyHolder.value.getVideoEpisodes(seasonId, episodeId, it) }
        fragment.showLoading(false)
        val detail = result.getOrNull()?.result
        if (detail == null) {
            // The message prefers the exception's text, then the response's message, and otherwise
            // is empty.
            val message = result.exceptionOrNull()?.message ?: result.getOrNull()?.message ?: ""
            fragment.showEmptyView(0, fragment.getString(R.string.load_failed, message))
            return
        }
        fragment.adapter?.detail = detail
        fragment.adapter?.notifyDataSetChanged()
    }
}
