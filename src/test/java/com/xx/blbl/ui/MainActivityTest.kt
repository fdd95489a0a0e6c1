/*
 * Tests the main activity under Robolectric. Each test stores preferences, launches the app
 * through Host, then drives it with view clicks, key events and EventBus posts. It then checks
 * which fragment shows under which tag, which tab button is selected, where focus sits, and which
 * dialogs and toasts appeared. An EventRecorder is registered on the default bus before each test
 * and unregistered after it, so tests can assert which string events the app posted. Host.idle
 * follows each click or key so that posted work has run before any assertion.
 */
package com.xx.blbl.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.fragment.SettingsFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import com.xx.blbl.ui.fragment.main.DynamicFragment
import com.xx.blbl.ui.fragment.main.FavoriteFragment
import com.xx.blbl.ui.fragment.main.MineFragment
import com.xx.blbl.ui.fragment.main.RecommendFragment
import com.xx.blbl.ui.fragment.main.SearchFragment
import com.xx.blbl.ui.fragment.user.SignInFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import settings.SettingsStore

/**
 * Keeps every String event posted on a bus it is registered with, in post order and with
 * duplicates. Events of other types never reach onEvent.
 */
class EventRecorder {
    val events = ArrayList<String>()

    @Subscribe
    fun onEvent(event: String) {
        events.add(event)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preference file the app reads. Mode 0 is private mode.
     */
    private val prefs = app.getSharedPreferences("BLBL", 0)
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty recorder.
     */
    private val recorder = EventRecorder()

    @Before
    fun setUp() {
        // Runs before any launch, since every test here starts the app through Host.
        Host.site()
        EventBus.getDefault().register(recorder)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(recorder)

    /**
     * Commits the agreement flag synchronously before launching, and passes the same flag to
     * Host.launch, so the stored value and the launch match.
     */
    private fun start(agree: Boolean = true): MainActivity {
        prefs.edit().putBoolean("userAgree", agree).commit()
        return Host.launch(agree).get()
    }

    /**
     * Returns null when no fragment with that tag is added.
     */
    private fun MainActivity.tag(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    /**
     * False both for a missing fragment and for one that is added but hidden.
     */
    private fun MainActivity.showing(tag: String) = tag(tag)?.let { it.isAdded && !it.isHidden } ?: false

    private fun MainActivity.view(id: Int) = findViewById<View>(id)

    private fun MainActivity.click(id: Int) {
        view(id).performClick()
        Host.idle()
    }

    /**
     * Sends the event through the window's root, as a real key would travel. Because down and up
     * are sent separately, a test can hold a key between them.
     */
    private fun MainActivity.input(code: Int, action: Int) {
        window.decorView.viewRootImpl.dispatchInputEvent(KeyEvent(action, code))
        Host.idle()
    }

    /**
     * By the first assertion the app has already written the default 0.6. A repeated onCreate
     * keeps the user's 0.3. Once the stored defaultsVersion differs, the next onCreate writes 0.6
     * again. Koin's global context is stopped before each repeat so the app can start it afresh.
     */
    @Test
    fun defaultsAreResetOncePerVersion() {
        assertEquals(0.6f, prefs.getFloat("dmAlpha", 0f))
        prefs.edit().putFloat("dmAlpha", 0.3f).commit()
        GlobalContext.stopKoin()
        (app as AppController).onCreate()
        assertEquals(0.3f, prefs.getFloat("dmAlpha", 0f))
        prefs.edit().putString("defaultsVersion", "1.5.3").commit()
        GlobalContext.stopKoin()
        app.onCreate()
        assertEquals(0.6f, prefs.getFloat("dmAlpha", 0f))
    }

    @Test
    fun startAppliesStoredThemeAndStartPage() {
        // Worked case: theme 3 must give AppTheme_Picture and show ivAllShow. Start page 6 must
        // open tab4 as a FavoriteFragment with button_favorite selected.
        prefs.edit().putInt("theme", 3).putInt("defaultStartPage", 6).commit()
        val a = start()
        // getThemeResId is called by reflection because the test cannot call it directly.
        assertEquals(R.style.AppTheme_Picture, ReflectionHelpers.callInstanceMethod<Int>(a, "getThemeResId"))
        assertEquals(View.VISIBLE, a.view(R.id.ivAllShow).visibility)
        assertTrue(a.tag("tab4") is FavoriteFragment && a.showing("tab4"))
        assertTrue(a.view(R.id.button_favorite).isSelected)
        // The activity's settings must be the very instance Koin holds, not a copy.
        assertSame(GlobalContext.get().get<SettingsStore>(), a.settings)
        assertTrue(a.settings.screenWidth > 0)
        // tab 0 was never added: choosing it still adds and shows it
        a.click(R.id.button_home)
        assertTrue(a.showing("tab0") && !a.showing("tab4"))
        assertTrue(a.view(R.id.button_home).isSelected && !a.view(R.id.button_favorite).isSelected)
    }

    /**
     * The agreement dialog cannot be cancelled. Agreeing stores userAgree = true, and a later
     * launch then opens no new dialog. Disagreeing finishes the activity and leaves the flag
     * false.
     */
    @Test
    fun agreementIsAskedUntilAgreedAndDisagreeCloses() {
        start(agree = false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertTrue(prefs.getBoolean("userAgree", false))
        // The launch passes agreed = false, but the stored flag is now true, so the latest dialog
        // must still be the first one.
        Host.launch(agreed = false)
        assertSame(dialog, ShadowDialog.getLatestDialog())

        val b = start(agree = false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idle()
        assertTrue(b.isFinishing)
        assertFalse(prefs.getBoolean("userAgree", false))
    }

    /**
     * The tab buttons switch the shown tab and move the selection with it. The search, settings
     * and avatar buttons open pages by tag. Back from search removes that page and restores the
     * tab bar and the focus.
     */
    @Test
    fun tabBarSwitchesTabsAndOpensSubPages() {
        val a = start()
        a.click(R.id.button_dynamic)
        assertTrue(a.tag("tab2") is DynamicFragment && a.showing("tab2") && !a.showing("tab0"))
        assertTrue(a.view(R.id.button_dynamic).isSelected)

        // Focus is put on the search button first so that back can be checked to return focus to
        // it.
        a.view(R.id.button_search).requestFocus()
        a.click(R.id.button_search)
        assertTrue(a.tag("search") is SearchFragment)
        assertEquals(View.GONE, a.leftTabView.visibility)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        // Back removes the search page entirely rather than hiding it, and the previous tab shows
        // again.
        assertNull(a.tag("search"))
        assertEquals(View.VISIBLE, a.leftTabView.visibility)
        assertTrue(a.showing("tab2"))
        assertSame(a.view(R.id.button_search), a.currentFocus)

        a.click(R.id.button_setting)
        assertTrue(a.tag("settings") is SettingsFragment)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        a.click(R.id.image_avatar)
        assertTrue(a.tag("signIn") is SignInFragment)
    }

    /**
     * Opens a grid card at position 8, then its detail page, then the player. Each back press must
     * restore focus to the view that opened the page being closed.
     */
    @Test
    fun backOverStackedPagesFocusesWhereEachPageWasLeft() {
        val a = start()
        val grid = (a.tag("tab0") as RecommendFragment).recyclerView!!
        // Polls until the grid has loaded and laid out position 8. Without this,
        // findViewByPosition returns null.
        assertTrue(Host.waitFor { grid.layoutManager!!.findViewByPosition(8) != null })
        val card = grid.layoutManager!!.findViewByPosition(8)!!
        card.requestFocus()
        card.performClick()
        Host.idle()
        val detail = a.tag("videoDetail") as VideoDetailFragment
        // Retried until the detail page has its play button and it accepts focus. That focused
        // button is then clicked to open the player.
        assertTrue(Host.waitFor { detail.view?.findViewById<View>(R.id.button_play)?.requestFocus() == true })
        a.currentFocus!!.performClick()
        assertTrue(Host.waitFor { a.tag("videoPlayer")?.view != null })
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertEquals(R.id.button_play, a.currentFocus!!.id)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(card.hasFocus())
    }

    /**
     * The start posts updateUserInfo while the user is still signed out. After Host.signIn and a
     * posted "signIn" event, the settings report user 1001. The avatar then opens tab5, where the
     * earlier tab test got the signIn page.
     */
    @Test
    fun userIsLoadedOnStartAndAfterSignIn() {
        val a = start()
        assertTrue(Host.waitFor { recorder.events.contains("updateUserInfo") })
        assertFalse(a.settings.isLoggedIn)
        Host.signIn()
        EventBus.getDefault().post("signIn")
        assertTrue(Host.waitFor { a.settings.isLoggedIn })
        assertEquals(1001L, a.settings.userId)
        a.click(R.id.image_avatar)
        assertTrue(a.showing("tab5") && a.view(R.id.button_me).isSelected)
    }

    /**
     * Four backs from the mine tab. The first hides its sign-in panel, and the second returns to
     * tab0. The third shows the exit toast and posts backPressed. Only the fourth finishes the
     * activity.
     */
    @Test
    fun backClosesSignInPanelLeavesMineThenExitsOnSecondPress() {
        val a = start()
        a.click(R.id.button_me)
        val mine = a.tag("tab5") as MineFragment
        assertTrue(Host.waitFor { mine.loginLayout?.visibility == View.VISIBLE })
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.showing("tab5") && mine.loginLayout?.visibility == View.GONE)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.showing("tab0") && !a.showing("tab5") && a.view(R.id.button_home).isSelected)
        assertFalse(recorder.events.contains("backPressed"))
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(ShadowToast.showedToast(a.getString(R.string.doubleCheckExit)))
        assertTrue(recorder.events.contains("backPressed"))
        assertFalse(a.isFinishing)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.isFinishing)
    }

    /**
     * After recreation under the settings page, back returns to tab5, the tab the page was opened
     * from, not to tab0.
     */
    @Test
    fun backAfterRecreationUnderASubPageReturnsToItsTabThenExits() {
        val controller = Host.launch()
        controller.get().click(R.id.button_me)
        controller.get().click(R.id.button_setting)
        controller.get().recreate()
        Host.idle()
        // recreate replaced the activity, so the new one is fetched and handed to Host.track;
        // without this, Host.press would target the old one.
        val a = controller.get()
        Host.track(a)
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.showing("tab5") && a.view(R.id.button_me).isSelected)
        val mine = a.tag("tab5") as MineFragment
        assertTrue(Host.waitFor { mine.loginLayout?.visibility == View.VISIBLE })
        // As in the test above, the first back closes the sign-in panel and the second leaves tab5
        // for tab0.
        Host.press(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
        assertTrue(a.showing("tab0") && !a.showing("tab5"))
        Host.press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(ShadowToast.showedToast(a.getString(R.string.doubleCheckExit)))
    }

    /**
     * MENU is posted as keyMenuPress. RIGHT moves focus from the tab bar into the content. While
     * UP is held on the top row of the content, the tab bar cannot take focus, so the card keeps
     * it. DOWN inside the tab bar moves within the bar.
     */
    @Test
    fun menuIsPostedAndUpDownStayInContent() {
        val a = start()
        Host.press(a, KeyEvent.KEYCODE_MENU)
        assertTrue(recorder.events.contains("keyMenuPress"))

        val container = a.view(R.id.container)
        // Waits until the content has something focusable, so that RIGHT has a target.
        assertTrue(Host.waitFor { ArrayList<View>().also { container.addFocusables(it, View.FOCUS_RIGHT) }.isNotEmpty() })
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        val card = a.currentFocus
        assertTrue(MainActivity.isDescendantOf(card, container))
        // a held key blocks the tab bar; the top row keeps focus on UP
        a.input(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN)
        // Only the key-down has been sent here, so the tab bar stays blocked until the matching
        // key-up.
        assertFalse(a.view(R.id.button_home).isFocusable)
        assertSame(card, a.currentFocus)
        a.input(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP)
        assertTrue(a.view(R.id.button_home).isFocusable)

        a.view(R.id.button_dynamic).requestFocus()
        a.input(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN)
        // Holding DOWN in the tab bar does not block the bar, and focus moves from button_dynamic
        // to button_history.
        assertTrue(a.view(R.id.button_home).isFocusable)
        assertSame(a.view(R.id.button_history), a.currentFocus)
    }
}
