/*
 * Shows the signed-in user's feed and following list side by side, and pages each one as the user
 * scrolls. FeedScrollListener reads this fragment's counters and flags. It calls loadNextPage or
 * getFollowing when a list nears its end. loadData resets paging and starts the first page, and it
 * runs again on reload, sign-in and tab messages while the fragment is visible. Focus on the grid
 * and on the main tab bar is blocked or reopened around loading and hiding; onDestroyView undoes
 * this and drops the views, adapters and posted runnables.
 */
package com.xx.blbl.ui.fragment.main

import adapter.DynamicAdapter
import adapter.FollowingAdapter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.fragment.BaseCacheFragment
import com.xx.blbl.ui.view.DynamicFollowingAutoLoadRunnable
import com.xx.blbl.ui.view.DynamicRightListFocusBlocker
import com.xx.blbl.ui.view.RequestFocusRunnable
import com.xx.blbl.ui.view.WrapContentGirdLayoutManager
import settings.SettingsStore
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

class DynamicFragment : BaseCacheFragment() {
    @JvmField var dynamicList: RecyclerView? = null
    @JvmField var followList: RecyclerView? = null
    @JvmField var dynamicAdapter: DynamicAdapter? = null
    @JvmField var followAdapter: FollowingAdapter? = null
    @JvmField var gridLayoutManager: WrapContentGirdLayoutManager? = null
    @JvmField var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Reset to 0 whenever paging restarts at page 1.
     */
    @JvmField var lastOffset: Long = 0
    @JvmField var hasMoreDynamic = false
    var dynamicItemCount: Int = 0
    /**
     * Loading of the next page starts once at most this many items remain past the last visible
     * one.
     */
    val preloadThreshold: Int = 12
    @JvmField var loadingDynamic = false
    @JvmField val pendingItems = ArrayList<Any>()
    var followItemCount = 0
    @JvmField val followPreloadThreshold = 12
    @JvmField var loadingFollowing = false
    @JvmField var hasMoreFollowing = false
    @JvmField var followPage: Int = 0
    /**
     * Created in initView on the main looper and nulled in onDestroyView, after its runnables are
     * removed.
     */
    @JvmField var handler: Handler? = null
    var autoLoadRunnable: Runnable? = null
    /**
     * These key counters are zeroed in onDestroyView.
     */
    @JvmField var keyRepeatStep: Int = 0
    @JvmField var focusRunnable: Runnable? = null
    @JvmField var lastKeyEventTime: Long = 0
    @JvmField var pendingKeyStep: Int = 0
    @JvmField var keyHeld: Int = 0
    @JvmField val lazyHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<NetworkManager>() }
    @JvmField val userSession: SettingsStore = get()
    /**
     * Page of the feed; FeedScrollListener raises it before each next-page request, and loadData
     * sets it back to 1.
     */
    @JvmField var page = 1

    override val layoutId: Int get() = R.layout.fragment_dynamic

    override val cacheKey: String get() = "dynamicAllCacheList"

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onReload() {
        // When signed out, a reload opens sign-in instead of requesting data.
        if (userSession.isLoggedIn) {
            loadData()
        } else mainActivity?.showSignInFragment()
    }

    override fun initView(view: View) {
        followList = view.findViewById(R.id.recyclerViewLeft)
        dynamicList = view.findViewById(R.id.recyclerViewRight)
        // The grid starts with its children unfocusable. onHiddenChanged reopens them.
        dynamicList?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        view.viewTreeObserver.addOnGlobalFocusChangeListener(DynamicRightListFocusBlocker(followList, dynamicList))

        // The left list gets this DynamicAdapter in mode 0 with a vertical linear layout; the
        // right list gets the FollowingAdapter in a three-column grid.
        dynamicAdapter = DynamicAdapter(0)
        followList?.adapter = dynamicAdapter

        linearLayoutManager = LinearLayoutManager(view.context)
        followList?.layoutManager = linearLayoutManager

        followAdapter = FollowingAdapter().also { it.fragment = this }
        dynamicList?.adapter = followAdapter
        gridLayoutManager = WrapContentGirdLayoutManager(3)
        dynamicList?.layoutManager = gridLayoutManager

        // Scroll listener types 0 and 1 choose which list FeedScrollListener pages.
        dynamicAdapter?.listener = UserDynamicCallback(this, 2)
        followList?.addOnScrollListener(FeedScrollListener(this, 0))
        dynamicList?.addOnScrollListener(FeedScrollListener(this, 1))

        // The handler is reused when present, and any earlier auto-load runnable is removed before
        // a new one is posted 200 ms ahead, so only one is pending.
        val mainHandler = this.handler ?: Handler(Looper.getMainLooper()).also { this.handler = it }
        autoLoadRunnable?.let { mainHandler.removeCallbacks(it) }
        autoLoadRunnable = DynamicFollowingAutoLoadRunnable(this).also { mainHandler.postDelayed(it, 200) }
        loadData()
    }

    fun loadData() {
        // When signed out, an empty view with the sign-in message replaces the content and nothing
        // is requested.
        if (!userSession.isLoggedIn) {
            showEmptyView(R.mipmap.icon_no_login, getString(R.string.not_logged_in))
            return
        }

        hideEmptyView()
        // Paging restarts at page 1 and offset 0 before loadFirstPage runs in the view's scope.
        page = 1
        lastOffset = 0
        showLoading(true)
        viewScope().launch { loadFirstPage(this@DynamicFragment) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // On being shown again, focus goes back to the remembered grid item, once now and once
        // through a posted runnable.
        if (!hidden) followAdapter?.focusedView?.let {
            // The grid's children were blocked in initView, so they must be made focusable again
            // before requestFocus can land on the remembered item. Nothing happens when no item
            // was remembered.
            dynamicList?.let { gv -> gv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS }
            it.requestFocus()
            it.post(RequestFocusRunnable(it))
        }
    }

    /**
     * Only a List is accepted; it replaces the grid adapter's items, and a failure there is
     * printed and swallowed.
     */
    override fun onDataReceived(data: Any) {
        if (data is List<*>) {
            try {
                followAdapter?.setItems(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        // A null or unknown event matches no branch. Every branch is skipped while the fragment is
        // hidden, and "backPressed" scrolls the grid to the top instead of reloading.
        when (event) {
            "signIn", "updateUserInfo" -> if (!isHidden) loadData()
            "clickTab2", "keyMenuPress" -> if (!isHidden) loadData()
            "backPressed" -> if (!isHidden) dynamicList?.smoothScrollToPosition(0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        gridLayoutManager = null
        dynamicAdapter = null

        followAdapter?.focusedView = null
        // Items are cleared and the removal is announced before the adapter reference is dropped.
        followAdapter?.items?.let {
            val size = it.size
            it.clear()
            followAdapter?.notifyItemRangeRemoved(0, size)
        }
        followAdapter = null

        dynamicList = null

        // Posted runnables are removed before the handler is nulled, so none runs after the view
        // is gone.
        val handler = this.handler
        autoLoadRunnable?.let {
            handler?.removeCallbacks(it)
        }
        focusRunnable?.let {
            handler?.removeCallbacks(it)
        }
        keyRepeatStep = 0
        pendingKeyStep = 0
        keyHeld = 0
        // The tab bar may have been blocked by loadNextPage or by the following list's scroll
        // listener; it is reopened here so leaving the screen does not leave it unfocusable.
        mainActivity?.findViewById<View>(R.id.myTabView)?.let {
            if (it is ViewGroup) it.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        focusRunnable = null
        autoLoadRunnable = null
        this.handler = null
        followList = null
    }

    companion object {
        @JvmStatic
        fun loadNextPage(fragment: DynamicFragment) {
            fragment.followList?.let {
                if (it.hasFocus()) {
                    fragment.mainActivity?.findViewById<View>(R.id.myTabView)?.let { v ->
                        if (v is ViewGroup) v.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
            val ad = fragment.dynamicAdapter
            if (ad != null && ad.mode == 0) {
                fragment.loadingDynamic = true
                // Page 1 shows the loading indicator; in mode 0 it also restarts the offset.
                if (fragment.page == 1) {
                    fragment.showLoading(true)
                    fragment.lastOffset = 0
                }
                fragment.viewScope().launch { loadDynamicPage(fragment) }
            } else {
                fragment.loadingDynamic = true
                if (fragment.page == 1) {
                    fragment.showLoading(true)
                }
                // User feed, 20 items per page. A null adapter or a null or empty user id sends no
                // request and ends the loading.
                fragment.dynamicAdapter?.userId()?.takeIf { !TextUtils.isEmpty(it) }?.let {
                    fragment.lazyHolder.value.getUserDynamic(it, fragment.page, 20, UserDynamicCallback(fragment, 1))
                } ?: run {
                    fragment.loadingDynamic = false
                    fragment.showLoading(false)
                }
            }
        }
    }
}
