/*
 * Runs the app's main screen: a left tab bar over six tab pages, with sub-pages pushed on top of
 * them through the fragment back stack. onCreate picks a theme and reuses any tab fragments the
 * FragmentManager restored under their "tab<n>" tags, creating the rest. It then selects the start
 * tab and, after recreation, marks the saved tab and hides the bar if a sub-page is on top.
 * selectTab swaps tab pages, and showFragment hides every shown fragment, records the focused view
 * under the current back-stack depth and hides the bar. onBackPressed lets open pages consume Back
 * first, then either pops the stack and restores the recorded focus or asks for a second press to
 * exit.
 */
package com.xx.blbl.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseKeyActivity
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.UpdateTrack
import com.xx.blbl.R
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.fragment.BaseTabFragment
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import com.xx.blbl.ui.fragment.detail.AllSeriesFragment
import com.xx.blbl.ui.fragment.main.DynamicFragment
import com.xx.blbl.ui.fragment.main.FavoriteFragment
import com.xx.blbl.ui.fragment.main.HistoryFragment
import com.xx.blbl.ui.fragment.main.MainTabsFragment
import com.xx.blbl.ui.fragment.main.MineFragment
import com.xx.blbl.ui.fragment.main.RecommendFragment
import com.xx.blbl.ui.fragment.main.SearchFragment
import com.xx.blbl.ui.fragment.user.SignInFragment
import com.xx.blbl.ui.view.KeepFocusInContentUnhandledKeyListener
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import com.xx.blbl.ui.view.RequestFocusRunnable
import com.xx.blbl.ui.view.TabBarView
import java.util.Calendar
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import screen.ScreenInfo
import settings.SettingsStore
import theme.ThemeSetting
import util.PageEvents
import util.ToastHelper

class MainActivity : BaseKeyActivity() {
    lateinit var leftTabView: TabBarView
    private lateinit var divide: View
    /**
     * Position in this list is the tab index, 0 to 5, in the order onCreate adds the pages;
     * selectTab and showFragment index it with currentTab, so it must be filled before either
     * runs.
     */
    private val tabFragments = arrayListOf<BaseFragment>()
    /**
     * Index into tabFragments of the selected tab; saved as "currentTab" so a recreated activity
     * can find the page tagged "tab<n>".
     */
    private var currentTab = FIRST_TAB_INDEX
    /**
     * Time in milliseconds of the Back press that last showed the exit toast; 0 until the first
     * one.
     */
    private var lastBackPressTime = 0L
    /**
     * The view that had focus when each page was left, by the page's depth (0 is the tabs).
     */
    private val savedFocusViews = HashMap<Int, View?>()
    /**
     * Adapter position of the RecyclerView item holding the view focused when showFragment last
     * ran, or -1 when there was none; only saveFocusPosition writes it.
     */
    private var savedFocusPosition: Int = -1
    private val networkManager: NetworkManager by inject()
    val settings: SettingsStore by inject()
    private val themeSetting = ThemeSetting(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        println("onCreate:$savedInstanceState")
        val theme = themeSetting.theme
        // Theme 0 follows the clock: hours 6 to 17 give the light style, so 14:00 gives
        // AppTheme_Light and 18:00 gives AppTheme; 2 to 8 are fixed styles, and 1 or any other
        // value falls back to AppTheme.
        val themeResId = when(theme)
        {
            0->
            {
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                if(hour in 6..17)R.style.AppTheme_Light
                else R.style.AppTheme
            }
            2->R.style.AppTheme_Light
            3->R.style.AppTheme_Picture
            4->R.style.AppTheme_Blue
            5->R.style.AppTheme_Green
            6->R.style.AppTheme_Purple
            7->R.style.AppTheme_Red
            8->R.style.AppTheme_Orange
            else->
                R.style.AppTheme
        }
        // Runs before super.onCreate and setContentView so the inflated layout uses the chosen
        // style.
        this.setTheme(themeResId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The unhandled-key listener API exists only from API 28, so older devices go without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val container = findViewById<View>(R.id.container)
            container?.addOnUnhandledKeyEventListener(KeepFocusInContentUnhandledKeyListener())
        }
        // Fullscreen is on when the preference was never written; the window is laid out behind
        // the system bars here, and the bars are hidden further down.
        val fullscreen=getSharedPreferences("BLBL",Context.MODE_PRIVATE).getBoolean("fullscreenEnable",true)
        if(fullscreen) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        leftTabView = findViewById(R.id.leftTabView)
        leftTabView.setOnTabClick(UpdateTrackListener(this))
        divide = findViewById(R.id.divider)
        // Shown only for theme 3, the same value that selects AppTheme_Picture.
        findViewById<AppCompatImageView>(R.id.ivAllShow).visibility= if(themeSetting.theme==3)View.VISIBLE else View.GONE
        // After recreation the FragmentManager restores tab pages with their tags, so each slot
        // reuses a restored page of the expected type rather than adding a second copy; the order
        // of these adds fixes each page's tab index.
        val f0 = supportFragmentManager.findFragmentByTag("tab0")
        if (f0 is RecommendFragment) {
            tabFragments.add(f0)
        } else {
            tabFragments.add(RecommendFragment())
        }
        println(f0)
        val f1 = supportFragmentManager.findFragmentByTag("tab1")
        if (f1 is MainTabsFragment) {
            tabFragments.add(f1)
        } else {
            tabFragments.add(MainTabsFragment())
        }
        val f2 = supportFragmentManager.findFragmentByTag("tab2")
        if (f2 is DynamicFragment) {
            tabFragments.add(f2)
        } else {
            tabFragments.add(DynamicFragment())
        }
        val f3 = supportFragmentManager.findFragmentByTag("tab3")
        if (f3 is HistoryFragment) {
            tabFragments.add(f3)
        } else {
            tabFragments.add(HistoryFragment())
        }
        val f4 = supportFragmentManager.findFragmentByTag("tab4")
        if (f4 is FavoriteFragment) {
            tabFragments.add(f4)
        } else {
            tabFragments.add(FavoriteFragment())
        }
        val f5 = supportFragmentManager.findFragmentByTag("tab5")
        if (f5 is MineFragment) {
            tabFragments.add(f5)
        } else {
            tabFragments.add(MineFragment())
        }
        // 读取默认启动页设置并切换到对应 Tab
        // 将原始值映射为 Tab 索引（0-5）
        val defaultTabIndex = try {
            val defaultStartPage = getSharedPreferences("BLBL", Context.MODE_PRIVATE).getInt("defaultStartPage", 1)
            when {
                defaultStartPage == 0 -> 0
                defaultStartPage == 1 -> 0
                defaultStartPage == 2 -> 1
                defaultStartPage == 3 -> 2
                defaultStartPage in 4..8 -> 4
                else -> 0
            }
        } catch (e: Exception) { e.printStackTrace(); 0 }
        // The bar is marked even on recreation; the block below may mark the tab that was saved
        // instead.
        leftTabView.setSelectedTab(defaultTabIndex)
        // A recreated activity keeps the tabs as they were shown or hidden under a sub-page.
        if (savedInstanceState == null) selectTab(defaultTabIndex)
        //检视页面是否存在子页，如果存在显示出对应的Tab
        if (supportFragmentManager.fragments.isNotEmpty()) {
            var last: BaseTabFragment? = null
            // The tab that was current when the state was saved decides which tab is marked after
            // recreation, and which one a later tab switch hides.
            for (i in supportFragmentManager.fragments.indices.reversed()) {
                val fragment = supportFragmentManager.fragments[i]
                if (fragment is BaseTabFragment && fragment.tag == "tab" + savedInstanceState?.getInt("currentTab")) {
                    last = fragment
                }
            }
            if (last != null) {
                // Setting currentTab along with the bar makes the next selectTab or showFragment
                // hide this page rather than the start tab.
                when (last) {
                    is RecommendFragment -> {
                        leftTabView.setSelectedTab(0)
                        currentTab = 0
                    }

                    is MainTabsFragment -> {
                        leftTabView.setSelectedTab(1)
                        currentTab = 1
                    }

                    is DynamicFragment -> {
                        leftTabView.setSelectedTab(2)
                        currentTab = 2
                    }

                    is HistoryFragment -> {
                        leftTabView.setSelectedTab(3)
                        currentTab = 3
                    }

                    is FavoriteFragment -> {
                        leftTabView.setSelectedTab(4)
                        currentTab = 4
                    }

                    is MineFragment -> {
                        leftTabView.setSelectedTab(5)
                        currentTab = 5
                    }
                }
            }
            // A topmost fragment that is not a tab page means a sub-page was showing, so the bar
            // stays hidden.
            val fragment = supportFragmentManager.fragments.lastOrNull()
            if (fragment !is BaseTabFragment) {
                //隐藏左侧Tab栏
                setLeftTabVisible(false)
            }
        }
        // The update track and listener are set before AppCenter.start registers Analytics,
        // Crashes and Distribute.
        Distribute.setUpdateTrack(UpdateTrack.PUBLIC)
        Distribute.setListener(UpdateTrackListener(this))
        AppCenter.setLogLevel(Log.VERBOSE)
        AppCenter.start(application, Analytics::class.java, Crashes::class.java, Distribute::class.java)
        Distribute.G()
        Distribute.v()
        try {
            // Screen size goes into settings and PageEvents; a failure here or while hiding the
            // bars is only printed and startup continues.
            settings.screenWidth = ScreenInfo.getScreenWidth(this)
            settings.screenHeight = ScreenInfo.getScreenHeight(this)
            PageEvents.setScreenSize(settings.screenWidth, settings.screenHeight)
            if(fullscreen) {
                val insetsController = WindowInsetsControllerCompat(window, window.decorView)
                insetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                // Hidden status and navigation bars reappear briefly on a swipe; FLAG_FULLSCREEN
                // is also set on the window.
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val sharedPreferences = getSharedPreferences("BLBL", MODE_PRIVATE)
        val userAgree = sharedPreferences.getBoolean("userAgree", false)
        // The agreement dialog returns on every launch until "userAgree" is true; it cannot be
        // cancelled, so one of the buttons must be chosen, and its listener receives 0 for
        // disagree and 1 for agree.
        if (!userAgree) {
            //显示用户协议
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.titleUserAgreement)
            builder.setMessage(R.string.userAgreementContent)
            builder.setCancelable(false)
            builder.setNegativeButton(R.string.disagree, AgreementDialogListener(this,0))
            builder.setPositiveButton(R.string.agree, AgreementDialogListener(this,1))
            builder.show()
        }
        //检视一下用户信息并且显示
        networkManager.getUserDetailInfo(UserInfoCallback(this))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            // The Menu key is posted as the string event "keyMenuPress" and still passed on to
            // super.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                EventBus.getDefault().post("keyMenuPress")
            }
            // D-pad 上/下：若下一个焦点会离开内容容器，则拦截该按键，避免焦点跑到容器外的视图上
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // While a lane move is pending, up and down presses are swallowed.
                if (KeepFocusInRecyclerOnKeyListener.sLaneMovePending) {
                    return true
                }
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    val container = findViewById<View>(R.id.container)
                    if (container != null && isDescendantOf(currentFocus, container)) {
                        // focusSearch predicts the next focus; if there is none or it lies outside
                        // the container the key is consumed, so up/down never move focus onto the
                        // tab bar. Left and right are not filtered here.
                        val nextFocus = currentFocus.focusSearch(
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) View.FOCUS_UP else View.FOCUS_DOWN
                        )
                        if (nextFocus == null || !isDescendantOf(nextFocus, container)) {
                            return true
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentTab", currentTab)
    }

    override fun onDestroy() {
        // The list only holds references; the fragments themselves belong to the FragmentManager.
        tabFragments.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is offered in order to the video player, the search page, the Mine tab and the
        // all-series page; a step that consumes it returns before the back-stack handling at the
        // end.
        val videoPlayer = supportFragmentManager.findFragmentByTag("videoPlayer")
        if (videoPlayer != null && videoPlayer is VideoPlayerFragment && videoPlayer.isAdded()) {
            try {
                // true means the player used the press; an exception is printed and Back falls
                // through to the next steps.
                if(videoPlayer.handleBackPressed()){
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val searchFragment = supportFragmentManager.findFragmentByTag("search")
        if (searchFragment != null && searchFragment is SearchFragment) {
            if(searchFragment.isAdded() && !searchFragment.isHidden){
                // From the result view Back returns to the input and runs hideContinuation in the
                // fragment's scope; from the suggestion view it only returns to the input.
                if (searchFragment.resultView != null && searchFragment.resultView!!.visibility == View.VISIBLE) {
                    searchFragment.resultView?.visibility = View.GONE
                    searchFragment.inputView?.visibility = View.VISIBLE
                    searchFragment.scope.launch {
                        searchFragment.hideContinuation()
                    }
                    return
                }
                if (searchFragment.suggestView != null && searchFragment.suggestView!!.visibility == View.VISIBLE) {
                    searchFragment.suggestView?.visibility = View.GONE
                    searchFragment.inputView?.visibility = View.VISIBLE
                    return
                }
            }
        }
        // While tab5 is showing, this branch always returns. It either closes the login layout or
        // jumps back to tab 0, so the steps below are not reached.
        val mineFragment = supportFragmentManager.findFragmentByTag("tab5")
        if (mineFragment != null && mineFragment is MineFragment) {
            if(mineFragment.isAdded() && !mineFragment.isHidden){
                if (mineFragment.loginLayout != null && mineFragment.loginLayout!!.visibility == View.VISIBLE) {
                    // Closing the login layout also clears the typed code and requests a new
                    // verify code.
                    mineFragment.setLoginVisible(false)
                    mineFragment.codeText?.setText("")
                    mineFragment.getVerifyCode()
                    return
                }
                leftTabView.setSelectedTab(0)
                selectTab(0)
                return
            }
        }
        val allSeries = supportFragmentManager.findFragmentByTag("allSeries")
        if (allSeries != null && allSeries is AllSeriesFragment) {
            // Only the open episode list is closed; otherwise Back continues to the back stack.
            if(allSeries.isAdded()&&!allSeries.isHidden&&allSeries.showingEpisodes) {
                allSeries.setEpisodeVisible(false)
                return
            }
        }
        // Only at tab level: under a sub-page the current tab is hidden.
        if (supportFragmentManager.backStackEntryCount <= 0) focusCurrentTabTopTabOrRoot(this)
        // With one entry left, the pop below brings a tab page back, so the bar is shown first.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            //显示左侧Tab栏
            setLeftTabVisible(true)
        }
        if (supportFragmentManager.backStackEntryCount <= 0) {
            EventBus.getDefault().post("backPressed")
            //双击退出程序
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                if (!isFinishing) ToastHelper.showToast(Toast.LENGTH_SHORT, this, getString(R.string.doubleCheckExit))
                lastBackPressTime = System.currentTimeMillis()
            } else {
                finish()
            }
        } else {
            // The pop lowers backStackEntryCount to the depth recorded when this page was opened:
            // showFragment at tab level saves under 0, the page raises the count to 1, and Back
            // returns it to 0.
            super.onBackPressed()
            // 返回上一级后恢复焦点
            restoreFocusAfterBack(this)
        }
    }

    companion object {
        const val FIRST_TAB_INDEX = 0
        /**
         * Focuses the current tab page's tabLayout, or the page root when it has none; errors,
         * such as a page without a view yet, are ignored.
         */
        private fun focusCurrentTabTopTabOrRoot(act: MainActivity) {
            try {
                val frag = act.tabFragments[act.currentTab]
                val root = frag.view
                root?.focusTopTabOrRoot()
            } catch (ignored: Exception) {
            }
        }

        private fun View.focusTopTabOrRoot() {
            val target = findViewById<View>(R.id.tabLayout) ?: this
            target.requestFocus()
        }

        @JvmStatic
        fun isDescendantOf(view: View?, ancestor: View?): Boolean {
            var v = view
            while (v != null) {
                if (v === ancestor) return true
                val p = v.parent
                if (p is View) v = p else break
            }
            return false
        }

        /**
         * Each call replaces the entry for the current depth. The walk continues to the top, so
         * the outermost RecyclerView ancestor wins, and itemView ends as that RecyclerView's
         * direct child; the position is -1 when the view has no RecyclerView ancestor or the
         * RecyclerView has no layout manager.
         */
        private fun saveFocusPosition(act: MainActivity, focused: View?) {
            act.savedFocusViews[act.supportFragmentManager.backStackEntryCount] = focused
            act.savedFocusPosition = -1
            if (focused == null) return
            var rv: RecyclerView? = null
            var itemView: View? = null
            var v: View? = focused
            while (v != null) {
                val parent = v.parent
                if (parent == null) break
                if (parent is RecyclerView) {
                    rv = parent
                    itemView = v
                }
                v = parent as? View
            }
            if (rv != null && itemView != null) {
                val containingItem = rv.findContainingItemView(itemView)
                if (containingItem != null) {
                    act.savedFocusPosition = rv.layoutManager?.getPosition(containingItem) ?: -1
                }
            }
        }

        private fun restoreFocusAfterBack(act: MainActivity) {
            try {
                // The view saved when the page now shown was left is used for one restore only. A
                // view that is no longer shown is skipped, and the shown page's root gets focus.
                val focusView = act.savedFocusViews.remove(act.supportFragmentManager.backStackEntryCount)
                if (focusView != null && focusView.isShown) {
                    // Posting waits for the popped page's layout before requesting focus.
                    focusView.post(RequestFocusRunnable(focusView))
                    return
                }
                // Fallback: the root of the last visible fragment gets focus, if there is one.
                val root = act.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view
                root?.post(RequestFocusRunnable(root))
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // User info is refreshed on every resume, including the first one right after onCreate.
        networkManager.getUserDetailInfo(UserInfoCallback(this))
        Analytics.resume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        when (event) {
            "signIn" -> {
                networkManager.getUserDetailInfo(UserInfoCallback(this))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Analytics.pause()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun setLeftTabVisible(visible: Boolean) {
        // Visibility and animation change only when the bar is in the other state, so repeated
        // calls with the same value do nothing.
        if(visible) {
            val animation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.animationTabShow)
            if (leftTabView.visibility == View.GONE) {
                leftTabView.visibility = View.VISIBLE
                divide.visibility =View.VISIBLE
                leftTabView.startAnimation(animation)
            }
        }else{
            val animation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.animationTabHide)
            if (leftTabView.visibility == View.VISIBLE) {
                leftTabView.visibility = View.GONE
                divide.visibility =View.GONE
                leftTabView.startAnimation(animation)
            }
        }
    }

    fun selectTab(index: Int) {
        // The previous tab is hidden and the chosen one shown in one transaction with tab
        // animations; index must be 0 to 5 or the list lookup throws.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.tab_enter,
            R.anim.tab_exit,
            R.anim.tab_pop_enter,
            R.anim.tab_pop_exit
        )
        val fragmentNext = tabFragments[index]
        val fragmentPrevious = tabFragments[currentTab]
        currentTab = index
        if (fragmentPrevious.isAdded) transaction.hide(fragmentPrevious)
        // A page is added under "tab<index>" only once; a page already held by the FragmentManager
        // is only shown.
        if (!fragmentNext.isHidden&&supportFragmentManager.findFragmentByTag("tab$index")==null) {
            transaction.add(R.id.container, fragmentNext, "tab$index")
        }
        transaction.show(fragmentNext)
        transaction.commit()
        PageEvents.post("clickTab$index", "tab$index")
    }

    /**
     * 展示用户登录界面
     */
    fun showSignInFragment() {
        // The sign-in page goes onto the back stack under the tag "signIn" like any other
        // sub-page.
        showFragment(SignInFragment(), "signIn")
    }

    /**
     * 记录当前焦点并清除最上层 [BaseFragment] 的焦点，隐藏所有显示中的 Fragment，
     * 然后添加并显示 [fragment]，同时加入返回栈
     * @param fragment 需要显示的[Fragment]
     * @param tag 用于对应操作的[fragment]的标识
     */
    fun showFragment(fragment: Fragment, tag: String) {
        //当前Fragment焦点处理
        val transaction = supportFragmentManager.beginTransaction()
        // The current tab page is hidden directly, since the loop below sees only fragments the
        // manager already holds.
        val fragCurrent = tabFragments[currentTab]
        if(fragCurrent.isAdded && !fragCurrent.isHidden)
        {
            transaction.hide(fragCurrent)
        }
        if (supportFragmentManager.fragments.isNotEmpty()) {
            val last =
                supportFragmentManager.fragments.last() as? BaseFragment
            // Focus is recorded and cleared only when the topmost fragment is a BaseFragment with
            // a view; the recorded view is what onBackPressed restores at this depth.
            if (last != null) {
                val view = last.view
                if (view != null) {
                    saveFocusPosition(this@MainActivity, currentFocus)
                    view.clearFocus()
                }
            }
            for (t in supportFragmentManager.fragments) {
                if (t.isAdded && !t.isHidden) {
                    transaction.hide(t)
                }
            }
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(R.id.container, fragment, tag)
        // The back-stack entry uses the tag as its name, so one Back removes this page and shows
        // the hidden ones again.
        transaction.addToBackStack(tag)
        transaction.show(fragment)
        transaction.commit()
        //显示新页面时隐藏左侧tab栏
        setLeftTabVisible(false)
        PageEvents.post("startFragment", tag)
    }
}
