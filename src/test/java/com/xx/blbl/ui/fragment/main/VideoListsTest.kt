/*
 * Checks the list tabs, which are recommended, categories, history and favorites, through paging,
 * reloads, opening details and restoring focus. Each test starts the site in setUp, launches the
 * activity through start, and can select a tab. The helper extensions wait on a
 * BaseRecyclerFragment's adapter, loading flag and hasMorePages, look up laid-out cards by
 * position, and read card titles or videos. Failed waits end the test with the message timed out.
 */
package com.xx.blbl.ui.fragment.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.testing.Host
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.BaseRecyclerFragment
import com.xx.blbl.ui.fragment.detail.EpisodeListFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoListsTest {
    @Before
    fun setUp() {
        Host.site()
    }

    private fun idle() = Host.idle()

    /**
     * Host.waitFor returns whether the condition came true; this wrapper turns false into a failed
     * assertion.
     */
    private fun waitFor(cond: () -> Boolean) = assertTrue("timed out", Host.waitFor(done = cond))

    private fun start(tab: Int = 0): MainActivity {
        val activity = Host.launch().get()
        // Tab 0 is the one shown at launch, so only other tabs are selected.
        if (tab != 0) activity.selectTab(tab)
        idle()
        return activity
    }

    private fun MainActivity.list(tag: String) = supportFragmentManager.findFragmentByTag(tag) as BaseRecyclerFragment<*>

    private fun BaseRecyclerFragment<*>.loaded(n: Int): BaseRecyclerFragment<*> {
        // The wait needs the exact count, no load running and paging ended, so a list that is
        // still growing does not pass.
        waitFor { adapter?.items?.size == n && !loading && !hasMorePages }
        return this
    }

    /** Scrolls to the end until [n] items are there and paging ends: the scroll listener asks for each next page. */
    private fun BaseRecyclerFragment<*>.allPages(n: Int): BaseRecyclerFragment<*> {
        // Scrolling to the last row on every poll keeps the scroll listener asking for the next
        // page until paging stops.
        waitFor { recyclerView!!.scrollToPosition(adapter!!.itemCount - 1); adapter?.items?.size == n && !loading && !hasMorePages }
        return this
    }

    private fun BaseRecyclerFragment<*>.card(position: Int): View {
        waitFor { recyclerView!!.layoutManager!!.findViewByPosition(position) != null }
        return recyclerView!!.layoutManager!!.findViewByPosition(position)!!
    }

    private fun View.title() = findViewById<TextView>(R.id.titleText).text.toString()

    private fun BaseRecyclerFragment<*>.video(position: Int) = adapter!!.items[position] as VideoModel

    @Test
    fun recommendedGridLoadsPagesAndOpensADetail() {
        val activity = start()
        val recommend = activity.list("tab0")
        assertTrue(recommend is RecommendFragment)
        // Pages of 12 up to the 25 videos; the empty page 4 ends the paging and drops the footer.
        assertEquals("十分钟学会编程入门", recommend.card(0).title())
        recommend.allPages(25)
        assertEquals(4, recommend.pageIndex)
        // itemCount equals the 25 videos, so no footer row is left once paging ends.
        assertEquals(25, recommend.adapter!!.itemCount)

        // Clicking the shown tab again reloads page 1; the list is told of each row that comes and goes.
        var rows = recommend.adapter!!.itemCount
        // The observer starts from the current row count and follows each insert and removal, so
        // it must match itemCount after the reload.
        recommend.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { rows += count }
            override fun onItemRangeRemoved(start: Int, count: Int) { rows -= count }
        })
        // Emptying the list first makes the wait below pass only once the reload has brought items
        // back.
        recommend.adapter!!.setItems(emptyList())
        activity.selectTab(0)
        waitFor { recommend.adapter!!.items.isNotEmpty() }
        assertEquals(recommend.adapter!!.itemCount, rows)
        // The reload can leave the list scrolled away, so it is brought back to the top before
        // card 0 is read.
        recommend.recyclerView!!.scrollToPosition(0)
        assertEquals("十分钟学会编程入门", recommend.card(0).title())

        recommend.card(0).performClick()
        idle()
        val detail = activity.supportFragmentManager.findFragmentByTag("videoDetail")
        assertTrue(detail is VideoDetailFragment)
        assertEquals(10001L, (detail!!.requireArguments().getSerializable("model") as VideoModel).aid)
    }

    @Test
    fun categoryTabsHaveOnePagePerCategory() {
        val tabs = start(1).supportFragmentManager.findFragmentByTag("tab1") as MainTabsFragment
        val pager = tabs.pagerAdapter!!
        // The adapter and the tab layout must both hold the same 19 categories.
        assertEquals(19, pager.count)
        assertEquals(19, tabs.tabLayout!!.tabCount)
        assertEquals("音乐", tabs.tabLayout!!.getTabAt(2)!!.text)

        // Other pages' fragments can also sit in the child manager, so the page is chosen by its
        // id argument, matched against category i.
        fun page(i: Int): CategoryFragment {
            tabs.viewPager!!.currentItem = i
            idle()
            return tabs.childFragmentManager.fragments.filterIsInstance<CategoryFragment>()
                .first { it.requireArguments().getInt("id") == pager.categories[i].id }
        }
        // recommended feed, hot list (by views) and a zone's ranking
        assertEquals(10001L, page(0).allPages(25).video(0).aid)
        // the hot list pages by the size the app sends (20), and says when no more follow
        assertEquals("红烧肉的家常做法", page(1).allPages(25).video(0).title)
        // Trace: page 1 brings 20 of the 25 videos, page 2 brings 5, and that short page ends
        // paging at index 2.
        assertEquals(2, page(1).pageIndex)
        val music = page(2).loaded(2)
        // Comparing sets ignores the order in which the zone's ranking returns the two videos.
        assertEquals(setOf(10007L, 10008L), music.adapter!!.items.map { (it as VideoModel).aid }.toSet())

        // Emptying the categories and notifying removes every category page and every tab.
        pager.categories.clear()
        pager.notifyDataSetChanged()
        idle()
        assertTrue(tabs.childFragmentManager.fragments.none { it is CategoryFragment })
        assertEquals(0, tabs.tabLayout!!.tabCount)
    }

    @Test
    fun historyPagesByCursorAndOpensASeries() {
        // Signing in before launch lets the history tab load at once.
        Host.signIn()
        val activity = start(3)
        val history = activity.list("tab3")
        // 4 entries; page 2 continues after the cursor, so nothing repeats.
        history.loaded(4)
        assertEquals(2, history.pageIndex)
        assertEquals(10003L, history.video(0).aid)
        // The second entry is a series, so it carries a season id.
        assertEquals(501L, history.video(1).sid)

        history.card(1).performClick()
        idle()
        val episodes = activity.supportFragmentManager.findFragmentByTag("seriesEpisodes") as EpisodeListFragment
        // The series card opens the episode list at the season and episode stored in the history
        // entry.
        assertEquals(501L, episodes.requireArguments().getLong("seasonId"))
        assertEquals(7002L, episodes.requireArguments().getLong("episodeId"))
    }

    @Test
    fun historyReloadsOnSignIn() {
        val history = start(3).list("tab3")
        // Signed out, the history tab shows its error view instead of entries.
        waitFor { history.requireView().findViewById<View>(R.id.view_error).visibility == View.VISIBLE }
        Host.signIn()
        // Only the signIn event makes the already shown tab load again.
        EventBus.getDefault().post("signIn")
        history.loaded(4)
    }

    @Test
    fun favoritesShowFoldersThenAFoldersVideos() {
        Host.signIn()
        val activity = start(4)
        val favorite = activity.list("tab4")
        // Two folders are expected; the first card shows the default folder's name.
        waitFor { favorite.adapter!!.items.size == 2 }
        assertEquals("默认收藏夹", favorite.card(0).findViewById<TextView>(R.id.itemTitle).text.toString())

        favorite.card(0).performClick()
        idle()
        // A folder opens as its own list, tagged favoriteFolder, with three videos.
        val folder = activity.list("favoriteFolder").loaded(3)
        assertEquals(setOf(10001L, 10006L, 10003L), folder.adapter!!.items.map { (it as VideoModel).aid }.toSet())
    }

    @Test
    fun favoritesSignedOutShowTheSignInHint() {
        val favorite = start(4).list("tab4")
        idle()
        val root = favorite.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.view_error).visibility)
        assertEquals("登录后才能查看收藏", root.findViewById<TextView>(R.id.text_error).text.toString())
        // Signed out, no folders are loaded at all.
        assertEquals(0, favorite.adapter!!.items.size)
    }

    @Test
    fun focusComesBackToTheRememberedCard() {
        val activity = start()
        val recommend = activity.list("tab0")
        assertTrue(recommend.card(5).requestFocus())
        // Switching to another tab and back must put focus on card 5 again.
        activity.selectTab(3)
        idle()
        activity.selectTab(0)
        idle()
        assertTrue(recommend.card(5).hasFocus())

        // Without a saved position or view, the adapter's last position, else the first card.
        recommend.focusedPosition = -1
        recommend.adapter!!.focusedView = null
        recommend.adapter!!.lastFocusedPosition = 2
        // onHiddenChanged(false) is called directly to run the focus restore with the fields set
        // above.
        recommend.onHiddenChanged(false)
        idle()
        assertTrue(recommend.card(2).hasFocus())
        recommend.adapter!!.focusedView = null
        recommend.adapter!!.lastFocusedPosition = -1
        recommend.onHiddenChanged(false)
        idle()
        assertTrue(recommend.card(0).hasFocus())
    }

    @Test
    fun gridFocusSearchKeepsFocusAtTheEndAndAsksForMore() {
        val recommend = start().list("tab0").allPages(25)
        val rv = recommend.recyclerView!!
        val last = recommend.card(24)
        // At the last card a move right is held on the same view, so focus does not leave the
        // grid.
        assertSame(last, rv.layoutManager!!.onInterceptFocusSearch(last, View.FOCUS_RIGHT))
        // Card 21 has no card below it among the 25, so DOWN is held, while card 20 can still move
        // and gets null.
        assertSame(recommend.card(21), rv.layoutManager!!.onInterceptFocusSearch(recommend.card(21), View.FOCUS_DOWN))
        assertNull(rv.layoutManager!!.onInterceptFocusSearch(recommend.card(20), View.FOCUS_RIGHT))
        assertNull(rv.layoutManager!!.onInterceptFocusSearch(recommend.card(20), View.FOCUS_DOWN))
        // With paging ended, holding focus at the end does not ask for a page.
        assertEquals(4, recommend.pageIndex)

        // While more pages exist, reaching the end asks for the next one.
        recommend.setHasMorePages(true)
        assertSame(last, rv.layoutManager!!.onInterceptFocusSearch(last, View.FOCUS_DOWN))
        // With more pages flagged, the held move at the end asks for page 5 and starts a load.
        assertEquals(5, recommend.pageIndex)
        assertTrue(recommend.loading)
        waitFor { !recommend.loading }
        // The site has no page 5, so the empty answer ends paging again.
        assertFalse(recommend.hasMorePages)
    }
}
