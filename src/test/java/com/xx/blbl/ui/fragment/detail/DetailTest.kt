/*
 * Tests the detail pages. A video detail for avid 10002 and an episode list for season 501 each
 * wait for their data, then open the player under the tag "videoPlayer" by clicking a row. Each
 * test then posts a progress event string and checks that the page takes its numbers. row() gives
 * a list a fixed 1280x2000 layout so that its holders exist without a window layout pass.
 */
package com.xx.blbl.ui.fragment.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.FormatUtils

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * Measures and lays out the list at an exact size, then returns the item view at position. The
     * !! fails if that position is not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The cast fails if the shown player is not a VideoPlayerFragment.
     */
    private fun player(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("videoPlayer") as VideoPlayerFragment

    @Test
    fun videoDetailShowsPagesPlaysOneAndTakesProgress() {
        Host.site()
        val activity = Host.launch().get()
        val detail = VideoDetailFragment().apply { arguments = Bundle().apply { putLong("avid", 10002) } }
        activity.showFragment(detail, "videoDetail")
        check(Host.waitFor { detail.videoModel?.pages?.size == 2 })
        assertEquals("BV1bx411c7uW", detail.videoModel!!.bvid)
        val list = detail.recyclerView!!
        // Row 1 of the detail list holds a nested list of pages. Its row 1 is the second page,
        // which has cid 110012.
        val pages = row(list, 1).findViewById<RecyclerView>(R.id.recyclerView)
        row(pages, 1).performClick()
        Host.idle()
        val player = player(activity)
        assertEquals(110012L, player.videoModel!!.cid)
        // A plain video opens the base player rather than PGCPlayerFragment, and tab0 stays added
        // under it.
        assertTrue(player !is PGCPlayerFragment && activity.supportFragmentManager.fragments.any { it.tag == "tab0" })

        activity.onBackPressed()
        Host.idle()
        // The event carries aid|cid|progress. Progress 75 is stored on the model and shown on the
        // play button, formatted by formatDuration.
        EventBus.getDefault().post("playUgc|10002|110012|75")
        assertEquals(75L, detail.videoModel!!.progress)
        assertEquals("继续观看 " + FormatUtils.formatDuration(75), row(list, 0).findViewById<TextView>(R.id.button_play).text)
    }

    @Test
    fun seriesEpisodesLoadPlayOneAndTakeProgress() {
        Host.site()
        val activity = Host.launch().get()
        val episodes = EpisodeListFragment().apply { arguments = Bundle().apply { putLong("seasonId", 501) } }
        activity.showFragment(episodes, "seriesEpisodes")
        check(Host.waitFor { episodes.adapter?.detail != null })
        val list = episodes.recyclerView!!
        // The episode list shows 4 rows; row 2 opens a PGC player for episode 7002.
        assertEquals(4, list.adapter!!.itemCount)
        row(list, 2).performClick()
        Host.idle()
        val player = player(activity) as PGCPlayerFragment
        assertEquals(7002L, player.playListItem!!.epid)
        check(Host.waitFor { player.playInfo != null })

        // Worked case: "playEpisode|7002|93500|2" stores last_time 93, so 93500 loses its last
        // three digits. last_ep_index stays the string "2".
        EventBus.getDefault().post("playEpisode|7002|93500|2")
        val progress = episodes.adapter!!.detail!!.user_status!!.progress!!
        assertEquals(93L, progress.last_time)
        assertEquals("2", progress.last_ep_index)
    }
}
