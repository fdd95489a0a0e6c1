/*
 * Signs in, opens the Mine tab and taps its animation button, then checks the lanes page that
 * appears. It expects exactly one lane with two seasons, moves from the focused lane title down
 * into the card strip, and opens a season's episode list from the first card. It then goes back
 * and checks that the lane's more button opens the all-series page for type 1.
 */
package com.xx.blbl.ui.fragment.main

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.series.SeriesModuleModel
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.fragment.detail.AllSeriesFragment
import com.xx.blbl.ui.fragment.detail.EpisodeListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaneTest {
    @Test
    fun mineOpensTheLanesOfItsTypeWhoseTitleLeadsDownAndMoreOpensAllSeries() {
        // The site handle is kept so it can be stopped once the test ends.
        val site = Host.site()
        Host.signIn()
        val activity = Host.launch().get()
        val fm = activity.supportFragmentManager
        activity.findViewById<View>(R.id.button_me).performClick()
        // The button lives inside the Mine tab's view, so the test waits until that view exists
        // before clicking it.
        assertTrue(Host.waitFor { fm.findFragmentByTag("tab5")?.view != null })
        fm.findFragmentByTag("tab5")!!.requireView().findViewById<View>(R.id.button_animation).performClick()

        // The safe cast and the comparison with true keep the wait false, instead of throwing,
        // while the lanes page or its items are not there yet.
        assertTrue(Host.waitFor { (fm.findFragmentByTag("lanes") as? LaneFragment)?.laneAdapter?.items?.isNotEmpty() == true })
        val page = fm.findFragmentByTag("lanes") as LaneFragment
        // single() fails the test if the page shows more or fewer than one lane.
        val lane = page.laneAdapter.items.single() as SeriesModuleModel
        assertEquals("番剧推荐", lane.title)
        assertEquals(listOf(501L, 502L), lane.items!!.map { it.season_id })

        // The page focuses the first lane's title; DOWN there goes to the strip's first card.
        val row = page.requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!.findViewByPosition(0)!!
        assertTrue(Host.waitFor { row.findViewById<View>(R.id.title).isFocused })
        Host.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        val strip = row.findViewById<RecyclerView>(R.id.recyclerView)
        // The strip's first card must already be laid out and hold focus straight after the key
        // press.
        assertTrue(strip.layoutManager!!.findViewByPosition(0)!!.isFocused)
        // A card opens its series.
        Host.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(Host.waitFor { fm.findFragmentByTag("seriesEpisodes") != null })
        assertEquals(501L, (fm.findFragmentByTag("seriesEpisodes") as EpisodeListFragment).seasonId)
        // Back pops the episode list, so the same lane row view is still usable for the more
        // button below.
        activity.onBackPressed()
        Host.idle()

        row.findViewById<View>(R.id.moreButton).performClick()
        assertTrue(Host.waitFor { (fm.findFragmentByTag("allSeries") as? AllSeriesFragment)?.view != null })
        val all = fm.findFragmentByTag("allSeries") as AllSeriesFragment
        assertEquals(1, all.type)
        assertEquals("番剧", all.requireView().findViewById<TextView>(R.id.text_title).text.toString())
        site.stop()
    }
}
