package com.xx.blbl.ui.fragment.main

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.MainActivity
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class DynamicFragmentTest {
    private fun step(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(signedIn: Boolean): Pair<MainActivity, DynamicFragment> {
        Host.site()
        if (signedIn) Host.signIn()
        val a = Host.launch().get()
        // The user is known before the tab opens, so one load runs.
        assertTrue(Host.waitFor { a.settings.isLoggedIn == signedIn })
        a.findViewById<View>(R.id.button_dynamic).performClick()
        Host.idle()
        return a to a.supportFragmentManager.findFragmentByTag("tab2") as DynamicFragment
    }

    private fun DynamicFragment.idle() = !loadingDynamic && !loadingFollowing

    private fun DynamicFragment.loaded(users: Int, videos: Int) =
        Host.waitFor { dynamicAdapter!!.items.size == users && followAdapter!!.items.size == videos && idle() }

    // Focus in the left list asks for the next page of followed users: it is empty, the list ends.
    private fun DynamicFragment.focusLeft() {
        followList!!.getChildAt(0).requestFocus()
        assertTrue(Host.waitFor { !hasMoreFollowing && idle() })
        assertEquals(2, followPage)
    }

    private fun RecyclerView.focusedPos() = findFocus()?.let { getChildLayoutPosition(findContainingItemView(it)!!) } ?: -1

    private fun RecyclerView.text(pos: Int) =
        findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.text_name).text.toString()

    @Test
    fun signedOutShowsEmptyViewAndRetryOpensSignIn() {
        val (a, f) = open(false)
        val root = f.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.view_error).visibility)
        assertEquals(a.getString(R.string.not_logged_in), root.findViewById<TextView>(R.id.text_error).text.toString())
        assertTrue(f.dynamicAdapter!!.items.isEmpty())
        root.findViewById<View>(R.id.button_retry).performClick()
        Host.idle()
        assertNotNull(a.supportFragmentManager.findFragmentByTag("signIn"))
    }

    @Test
    fun signedInListsFollowedUsersPagesByKeysAndChoosesAUser() {
        val (a, f) = open(true)
        // Page 1 is short, so the scroll listener asks for page 2 at once; the list ends there.
        assertTrue(f.loaded(5, 10))
        assertEquals(2, f.page)
        assertFalse(f.hasMoreDynamic)
        val left = f.followList!!
        val grid = f.dynamicList!!
        assertEquals(a.getString(R.string.all_dynamic), left.text(0))
        assertEquals("科技老王", left.text(1))
        assertEquals("游戏实况：通关之夜", (f.followAdapter!!.items[1] as VideoModel).title)

        // Right from the left list opens the grid.
        f.focusLeft()
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(0, grid.focusedPos())
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, grid.descendantFocusability)
        assertEquals("十分钟学会编程入门", (f.followAdapter!!.items[9] as VideoModel).title)
        // Down moves one row of 3 and stops at the last row of the column (no step to 9); the ended
        // list asks for no page.
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        repeat(3) { Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN); step(200) }
        assertEquals(8, grid.focusedPos())
        assertEquals(2, f.page)

        // "backPressed" scrolls the grid back to the top.
        EventBus.getDefault().post("backPressed")
        step(2000)
        assertEquals(0, f.gridLayoutManager!!.findFirstVisibleItemPosition())

        // The grid is closed again while the left list has focus; choosing a user shows their videos.
        left.getChildAt(1).requestFocus()
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, grid.descendantFocusability)
        left.getChildAt(1).performClick()
        assertTrue(f.loaded(5, 3))
        assertEquals(1, f.dynamicAdapter!!.mode)
        assertEquals("2001", f.dynamicAdapter!!.userId())
    }

    @Test
    fun eventsReloadOnlyWhileTheTabIsShown() {
        val (a, f) = open(true)
        assertTrue(f.loaded(5, 10))
        for (event in listOf("updateUserInfo", "clickTab2")) {
            f.page = 2
            f.followAdapter!!.setItems(emptyList())
            EventBus.getDefault().post(event)
            assertEquals(event, 1, f.page)
            assertTrue(event, f.loaded(5, 10))
        }
        a.findViewById<View>(R.id.button_home).performClick()
        Host.idle()
        f.page = 2
        EventBus.getDefault().post("keyMenuPress")
        assertEquals(2, f.page)
    }

    @Test
    fun reloadKeepsFocusOnTheUserInTheLeftList() {
        val (a, f) = open(true)
        assertTrue(f.loaded(5, 10))
        f.followList!!.getChildAt(2).requestFocus()
        Host.press(a, KeyEvent.KEYCODE_MENU)
        // The reload ends with page 1 of the feed (6 videos).
        assertTrue(Host.waitFor { f.followAdapter!!.items.size == 6 && f.idle() })
        step(200)
        assertEquals(2, f.followList!!.focusedPos())
    }

    @Test
    fun heldDownRepeatsMovesInTheLeftListUntilItsEnd() {
        val (a, f) = open(true)
        assertTrue(f.loaded(5, 10))
        f.focusLeft()
        val tabs = a.findViewById<ViewGroup>(R.id.myTabView)
        val now = SystemClock.uptimeMillis()
        a.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 1))
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, tabs.descendantFocusability)
        // One move per 70 ms; at the end of the ended list the repeat stops and gives the tab bar back.
        step(400)
        assertEquals(4, f.followList!!.focusedPos())
        assertEquals(0, f.keyRepeatStep or f.pendingKeyStep or f.keyHeld)
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, tabs.descendantFocusability)
    }
}
