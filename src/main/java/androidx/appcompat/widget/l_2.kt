package androidx.appcompat.widget

import adapter.PlayListItem
import android.os.Bundle
import android.view.View
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.fragment.detail.EpisodeListFragment
import com.xx.blbl.ui.fragment.detail.PGCPlayerFragment
import listener.OnItemClickListener

/**
 * Episode list click: the header plays the last watched episode (or the first), a row its episode,
 * resuming where the progress says. [kind] is unused.
 */
class l_2(private val fragment: EpisodeListFragment, kind: Int) : OnItemClickListener {
    override fun onClick(view: View?, position: Int) {
        val detail = fragment.adapter?.detail ?: return
        val episodes = detail.episodes ?: return
        val progress = detail.user_status?.progress
        val episode = (if (position == 0) episodes.firstOrNull { it.id == progress?.last_ep_id } ?: episodes.firstOrNull()
        else episodes.getOrNull(position - 1)) ?: return
        val title = "${episode.title} ${episode.long_title}".trim()
        val model = VideoModel().also {
            it.aid = episode.aid
            it.bvid = episode.bvid
            it.cid = episode.cid
            it.epid = episode.id
            it.sid = detail.season_id
            it.title = title
            if (progress != null && progress.last_ep_id == episode.id) it.progress = progress.last_time
        }
        val player = PGCPlayerFragment()
        player.arguments = Bundle().apply {
            putSerializable("model", model)
            putSerializable("playListItem", PlayListItem(episode.cid, title, true, episode.id, episode.title))
        }
        fragment.mainActivity?.showFragment(player, "videoPlayer")
    }
}
