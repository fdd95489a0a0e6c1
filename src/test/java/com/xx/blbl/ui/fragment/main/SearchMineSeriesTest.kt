/*
 * Drives the search page, the Mine tab's QR sign-in and sign-out, the sign-in page, an expired QR
 * code and the all-series filters, each through real clicks, key presses and dialog choices. Each
 * test launches the activity in setUp, and every wait advances the main looper through the local
 * waitFor helper. The recorder collects String events from the default EventBus, but only the
 * sign-in page test registers it. tearDown unregisters the recorder and stops the site that each
 * test instance creates.
 */
package com.xx.blbl.ui.fragment.main

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.series.SeriesModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.detail.AllSeriesFragment
import com.xx.blbl.ui.fragment.detail.PGCPlayerFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import com.xx.blbl.ui.fragment.user.SignInFragment
import com.xx.blbl.ui.view.LoadMoreScrollListener
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchMineSeriesTest {
    /**
     * JUnit builds a new instance for each test, so every test starts its own site here and
     * tearDown stops it.
     */
    private val site = Host.site()
    private lateinit var activity: MainActivity
    private val events = mutableListOf<String>()
    /**
     * Every String posted on the default EventBus is appended to events while the recorder is
     * registered.
     */
    private val recorder = object {
        @Subscribe
        fun on(event: String) {
            events.add(event)
        }
    }

    @Before
    fun setUp() {
        activity = Host.launch().get()
    }

    @After
    fun tearDown() {
        // The default bus outlives the test, so the recorder is taken off it before the next test
        // runs.
        EventBus.getDefault().unregister(recorder)
        site.stop()
    }

    // Advances the main looper clock by [step] ms at a time (QR polls run every 2 s), for up to 5 s of real time, as Host.waitFor.
    private fun waitFor(step: Long = 100, done: () -> Boolean) {
        // The limit is real time, not looper time: with a step of 2000 each pass moves the clock 2
        // s, so a few passes cover several polls.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return
            // The short real sleep gives work on other threads time to finish before the looper is
            // idled again.
            Thread.sleep(20)
        }
        // Unlike Host.waitFor, which returns a result to assert on, a timeout here fails the test
        // at once.
        throw AssertionError("timed out")
    }

    private fun RecyclerView.row(i: Int): View {
        // The row is looked up again after the wait because waitFor returns nothing.
        waitFor { layoutManager!!.findViewByPosition(i) != null }
        return layoutManager!!.findViewByPosition(i)!!
    }

    /**
     * Callers pass a nullable T while the fragment may not exist yet, so a missing tag gives null
     * inside the wait.
     */
    private fun <T> tag(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as T

    private fun openSearch(): SearchFragment {
        activity.findViewById<View>(R.id.button_search).performClick()
        waitFor { tag<SearchFragment?>("search")?.view != null }
        return tag("search")
    }

    private fun openMine(): MineFragment {
        activity.findViewById<View>(R.id.button_me).performClick()
        waitFor { tag<MineFragment?>("tab5")?.view != null }
        return tag("tab5")
    }

    @Test
    fun searchShowsHotWordsSuggestionsAndResultsThatOpenTheDetail() {
        val search = openSearch()
        // The page loads its hot words by itself once it opens; the test waits for one known word.
        waitFor { "红烧肉" in search.hotAdapter.items }
        // An empty keyword searches nothing.
        search.requireView().findViewById<View>(R.id.button_do_search).performClick()
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, search.resultView!!.visibility)

        search.editSearch!!.setText("红烧")
        // Typing a keyword alone brings up the suggestions, which replace the input view.
        waitFor { search.suggestView!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, search.inputView!!.visibility)
        val words = search.suggestAdapter.items
        assertTrue("红烧肉的家常做法" in words)
        (search.suggestView as RecyclerView).row(words.indexOf("红烧肉")).performClick()

        val holder = search.resultHolder!!
        waitFor { holder.gridAdapter!!.items.isNotEmpty() }
        assertEquals(View.VISIBLE, search.resultView!!.visibility)
        val video = holder.gridAdapter!!.items[0] as VideoModel
        assertEquals(10003L, video.aid)
        assertEquals("红烧肉的家常做法", video.title)
        // One page of hits: paging stops, scrolling asks for nothing more.
        assertFalse(holder.canLoadMore)
        // The listener is driven by hand with a downward scroll; page stays 1 because canLoadMore
        // is already false.
        LoadMoreScrollListener(holder, 5).onScrolled(holder.resultList, 0, 10)
        assertEquals(1, holder.page)

        holder.resultList.row(0).performClick()
        waitFor { tag<VideoDetailFragment?>("videoDetail") != null }
        assertEquals(10003L, (tag<VideoDetailFragment>("videoDetail").requireArguments().getSerializable("model") as VideoModel).aid)
        // Back leaves the detail for the results, which the hidden search page keeps.
        activity.onBackPressed()
        waitFor { tag<VideoDetailFragment?>("videoDetail") == null }
        assertEquals(View.VISIBLE, search.resultView!!.visibility)
    }

    @Test
    fun backClosesResultsThenSuggestionsAndOtherOrdersShowAList() {
        val search = openSearch()
        search.search("教程")
        val holder = search.resultHolder!!
        // 21 hits, 20 a page: the end of page 1 in view asks for page 2, the last.
        waitFor { holder.gridAdapter!!.items.size == 21 && !holder.canLoadMore }
        assertEquals(2, holder.page)
        search.orderButton!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The other order swaps in a different adapter, so the wait checks the adapter's type as
        // well as its size.
        waitFor { ((holder.resultList.adapter as? adapters.ResultListAdapter)?.items?.size ?: 0) >= 20 }
        assertEquals("click", search.resultHolder!!.sortOrder)

        // Each Back undoes one level: results first, then suggestions, then the search page
        // itself.
        activity.onBackPressed()
        waitFor { search.inputView!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, search.resultView!!.visibility)
        search.editSearch!!.setText("钢琴")
        waitFor { search.suggestView!!.visibility == View.VISIBLE }
        activity.onBackPressed()
        waitFor { search.inputView!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, search.suggestView!!.visibility)
        activity.onBackPressed()
        waitFor { tag<SearchFragment?>("search") == null }
    }

    @Test
    fun mineSignsInByQrShowsTheUserAndSignsOut() {
        val mine = openMine()
        val qr = mine.loginLayout!!.findViewById<ImageView>(R.id.image_qr)
        // The code text and the QR image both fill in once the first QR request answers.
        waitFor { mine.codeText!!.text.isNotEmpty() && qr.drawable != null }
        assertEquals(View.VISIBLE, mine.loginLayout!!.visibility)
        // The stand-in confirms on the third poll; then the app reloads the user.
        val name = mine.requireView().findViewById<TextView>(R.id.text_name)
        // Steps of 2 s let the poll timer fire on each pass until the name and the signed-in state
        // both show.
        waitFor(2000) { name.text.toString() == "电视机前的小明" && activity.settings.isLoggedIn }
        assertEquals(View.GONE, mine.loginLayout!!.visibility)
        val level = mine.requireView().findViewById<TextView>(R.id.text_level)
        assertTrue(level.text.startsWith("LV"))

        mine.requireView().findViewById<View>(R.id.button_sign_out).performClick()
        // Signing out clears the setting and brings the QR layout back, and the name falls back to
        // the signed-out text.
        waitFor { !activity.settings.isLoggedIn && mine.loginLayout!!.visibility == View.VISIBLE }
        assertEquals("未登录", name.text.toString())
    }

    @Test
    fun signInPagePostsSignInAndGoesBack() {
        // The recorder is registered before the click so that the signIn event posted later is
        // caught.
        EventBus.getDefault().register(recorder)
        val avatar = activity.findViewById<View>(R.id.image_avatar)
        // The avatar is focused first so the test can check that focus returns to it after the
        // page closes.
        avatar.requestFocus()
        avatar.performClick()
        waitFor { tag<SignInFragment?>("signIn")?.view != null }
        // The page only posts signIn after a poll confirms, hence the 2 s steps.
        waitFor(2000) { "signIn" in events }
        waitFor { tag<SignInFragment?>("signIn") == null }
        waitFor { activity.settings.isLoggedIn }
        // Focus is back where a Back would put it.
        assertTrue(avatar.hasFocus())
    }

    @Test
    fun anExpiredCodeStopsPolling() {
        // The sign-in page is opened directly, not through the avatar.
        activity.showSignInFragment()
        waitFor { tag<SignInFragment?>("signIn")?.qrSignIn?.qrcodeKey?.isNotEmpty() == true }
        val qr = tag<SignInFragment>("signIn").qrSignIn!!
        qr.qrcodeKey = "gone"
        // check is called by hand with the replaced key instead of waiting for the poll timer.
        qr.check("gone")
        waitFor { qr.codeText.text.toString() == "二维码已过期，按确认键刷新" }
        // An expired code clears the stored key, which stops any further polling of it.
        assertEquals("", qr.qrcodeKey)
    }

    @Test
    fun allSeriesFiltersAndShowsEpisodesThatPlay() {
        openMine().requireView().findViewById<View>(R.id.button_animation).performClick()
        waitFor { tag<LaneFragment?>("lanes")?.laneAdapter?.items?.isNotEmpty() == true }
        // All series is reached the same way a user does, through the first lane's more button.
        tag<LaneFragment>("lanes").requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.moreButton).performClick()
        waitFor { tag<AllSeriesFragment?>("allSeries")?.seriesAdapter?.items?.size == 2 }
        val series = tag<AllSeriesFragment>("allSeries")
        val root = series.requireView()
        // status filter: finished only
        series.filterButtons[2].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitFor { series.seriesAdapter.items.size == 1 }
        assertEquals(502L, (series.seriesAdapter.items[0] as SeriesModel).season_id)
        assertEquals("状态：完结", series.filterButtons[2].text.toString())

        val grid = root.findViewById<RecyclerView>(R.id.recyclerView)
        grid.row(0).performClick()
        waitFor { series.episodeAdapter.items.size == 2 }
        assertTrue(series.showingEpisodes)
        // Back closes the episode view first and keeps the all-series page open.
        activity.onBackPressed()
        waitFor { !series.showingEpisodes }
        assertEquals(View.GONE, series.episodeView!!.visibility)
        assertNotNull(tag<AllSeriesFragment?>("allSeries"))

        grid.row(0).performClick()
        waitFor { series.episodeAdapter.items.size == 2 }
        // Clicking an episode opens the player with that episode as its play item.
        root.findViewById<RecyclerView>(R.id.recyclerViewEpisode).row(0).performClick()
        waitFor { tag<PGCPlayerFragment?>("videoPlayer")?.playListItem != null }
        assertEquals(7101L, tag<PGCPlayerFragment>("videoPlayer").playListItem!!.epid)
    }
}
