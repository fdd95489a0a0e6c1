/*
 * Tests SettingsFragment on the launched activity. setUp stores a danmaku area of 3, writes a
 * 2048-byte cache file, and shows the fragment under the tag "settings". Each category button
 * replaces the adapter's rows. Rows are read through their info text and clicked through the
 * recycler. Choices in a row's dialog are made by list index, and each choice must be stored in
 * preferences and shown on the row.
 */
package com.xx.blbl.ui.fragment

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.xx.blbl.R
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val prefs = Host.prefs
    private val cached = File(RuntimeEnvironment.getApplication().cacheDir, "t.bin")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: SettingsFragment

    @Before
    fun setUp() {
        Host.site()
        // Worked case: area 3 shows as "1/2" in row 3 of the danmaku category.
        prefs.edit().putInt("dmScreenArea", 3).commit()
        // Gives the cache a nonzero size, so row 0 shows something other than "0.0kb", and
        // clearing it can be checked.
        cached.writeBytes(ByteArray(2048))
        controller = Host.launch()
        fragment = SettingsFragment()
        controller.get().showFragment(fragment, "settings")
        Host.idle()
    }

    private fun waitFor(done: () -> Boolean) = assertTrue(Host.waitFor(done = done))

    /**
     * Indexes the rows of the category shown at the moment.
     */
    private fun info(i: Int) = fragment.adapter.items[i].info

    private fun clickRow(i: Int) {
        fragment.recyclerViewSettings.scrollToPosition(i)
        // Lets the recycler lay out the scrolled-to row. Otherwise no holder exists for it, and
        // the !! fails.
        Host.idle(50)
        fragment.recyclerViewSettings.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        Host.idle()
    }

    private fun pick(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
        Host.idle()
    }

    /**
     * Depth-first search that returns the first view of the given type under v, or null.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun categoriesShowTheirRowsAndStoredValues() {
        // The common category has 9 rows, with CDN at index 7.
        assertEquals(9, fragment.adapter.items.size)
        assertEquals("CDN选择", fragment.adapter.items[7].title)
        // The cache size is computed in the background, so the row is polled until it leaves its
        // starting "0.0kb".
        waitFor { info(0) != "0.0kb" }
        assertTrue(info(0)!!.matches(Regex("\\d+\\.\\dkb")))
        fragment.buttonCategoryPlayer.performClick()
        assertEquals(17, fragment.adapter.items.size)
        assertTrue(fragment.buttonCategoryPlayer.isSelected && !fragment.buttonCategoryCommon.isSelected)
        fragment.buttonCategoryDm.performClick()
        assertEquals(9, fragment.adapter.items.size)
        assertEquals("1/2", info(3))
        fragment.buttonCategoryAbout.performClick()
        // The about category hides the row list and shows a separate about view.
        assertEquals(View.GONE, fragment.recyclerViewSettings.visibility)
        assertEquals(View.VISIBLE, fragment.viewAbout.visibility)
        assertTrue(fragment.viewAbout.findViewById<android.widget.TextView>(R.id.text_desc).text.contains("版本号"))
    }

    @Test
    fun dialogStoresPreferenceAndUpdatesRow() {
        fragment.buttonCategoryDm.performClick()
        Host.idle()
        clickRow(1)
        pick(4)
        assertEquals(0.5f, prefs.getFloat("dmAlpha", 0f))
        assertEquals("0.5", info(1))
        fragment.buttonCategoryPlayer.performClick()
        Host.idle()
        clickRow(6)
        pick(1)
        assertEquals(1, prefs.getInt("videoCodec", 0))
        assertEquals("HEVC", info(6))
    }

    @Test
    fun themeIsStoredAndRecreatesTheActivity() {
        val old = controller.get()
        clickRow(1)
        pick(2)
        assertEquals(2, prefs.getInt("theme", 0))
        assertNotSame(old, controller.get())
        // The recreated activity shows the settings page again, not the start tab under it.
        val fm = controller.get().supportFragmentManager
        // Lets the recreated activity restore its fragments before visibility is checked.
        Host.idle()
        assertTrue(fm.findFragmentByTag("settings")!!.isVisible)
        assertTrue(fm.findFragmentByTag("tab0")!!.isHidden)
    }

    @Test
    fun cdnChoiceCustomHostAndDebugToast() {
        clickRow(7)
        pick(2)
        assertEquals(SettingsFragment.cdnHosts.keys.elementAt(1), prefs.getString("cdn_domain", ""))
        assertEquals("hw", info(7))
        clickRow(7)
        pick(6)
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        find(input.window!!.decorView, EditText::class.java)!!.setText(" http://cdn.test.local/path ")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals("cdn.test.local", prefs.getString("cdn_domain", ""))
        assertEquals("自定义", info(7))
        clickRow(8)
        pick(1)
        assertTrue(prefs.getBoolean("cdn_debug_toast", false))
        assertEquals("开", info(8))
    }

    @Test
    fun clearCacheEmptiesTheCacheDirs() {
        clickRow(0)
        waitFor { info(0) == "0.0kb" }
        assertFalse(cached.exists())
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deviceInfoShowsTheZoneAnswerAndTheDevice() {
        fragment.buttonCategoryDeviceInfo.performClick()
        waitFor { fragment.adapter.items.size == 6 }
        assertEquals(listOf("127.0.0.1", "中国 本地 本地", "局域网"), (0..2).map { info(it) })
        assertEquals("${fragment.settingsStore.screenWidth}x${fragment.settingsStore.screenHeight}", info(5))
    }

    @Test
    fun updateCheckSaysThereIsNoUpdate() {
        clickRow(2)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(fragment.getString(R.string.no_update), ShadowToast.getTextOfLatestToast())
    }
}
