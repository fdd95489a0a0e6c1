package com.xx.blbl.ui.fragment.main

import android.view.ViewGroup
import android.widget.Toast
import com.xx.blbl.R
import com.xx.blbl.model.dynamic.DynamicItemModel
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.StatModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.response.AllDynamicResponse
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.FollowingResponse
import com.xx.blbl.ui.view.RequestFocusAtPositionRunnable
import kotlinx.coroutines.CoroutineScope
import util.ToastHelper

/**
 * A fresh load asks for the up-list first; its answer fills the left list.
 */
fun loadFirstPage(fragment: DynamicFragment) {
    fragment.followPage = 0
    fragment.pendingItems.clear()
    fragment.lazyHolder.value.getFollowing(FollowingCallback(fragment, 0))
}

// The "all" feed pages by the offset of the page before; page 1 sends none.
fun loadDynamicPage(fragment: DynamicFragment) {
    val offset = if (fragment.page == 1) null else fragment.lastOffset
    fragment.lazyHolder.value.getAllDynamic(fragment.page, offset, UserDynamicCallback(fragment, 0))
}

/**
 * Shows "all" and the up-list, then asks for the first page of followed users; that answer loads
 * the feed (FollowingCallback at followPage 1).
 */
class FollowingResponseTask(
    val response: BaseResponse<FollowingResponse>?,
    val fragment: DynamicFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val users = response?.data?.items.orEmpty()
        // The focused row is captured before the list changes so focus can be given back after its layout.
        val list = fragment.followList
        val focusedRow = list?.findFocus()?.let { list.findContainingItemView(it) }?.let { list.getChildLayoutPosition(it) } ?: -1
        fragment.dynamicAdapter?.let {
            it.items.clear()
            it.items.add(fragment.getString(R.string.all_dynamic))
            it.items.addAll(users)
            it.notifyDataSetChanged()
        }
        if (list != null && focusedRow >= 0) list.post(RequestFocusAtPositionRunnable(list, focusedRow))
        // Later pages of followed users skip these mids.
        users.forEach { w -> w.user_profile?.info?.let { fragment.pendingItems.add(it.uid) } }
        fragment.hasMoreFollowing = true
        fragment.followPage = 1
        fragment.loadingFollowing = true
        fragment.lazyHolder.value.getFollowing(fragment.userSession.userId.toString(), fragment.followPage, FollowingCallback(fragment, 1))
    }
}

class FollowingErrorTask(val fragment: DynamicFragment, val error: Throwable) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.context?.let { ToastHelper.showToast(Toast.LENGTH_SHORT, it, error.message.toString()) }
        // Goes on without the up-list: the followed users and the feed still load.
        FollowingResponseTask(null, fragment).invoke(scope)
    }
}

class DynamicResponseTask(
    val response: BaseResponse<AllDynamicResponse>?,
    val fragment: DynamicFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val focusedView = fragment.dynamicList?.findFocus()
        val data = response?.data
        if (data != null) {
            // Only video posts go into the grid.
            val videos = ArrayList(data.items.orEmpty().mapNotNull { toVideo(it) })
            if (fragment.page == 1) {
                fragment.followAdapter?.setItems(videos)
                fragment.gridLayoutManager?.scrollToPosition(0)
                fragment.saveCache(videos)
            } else {
                fragment.followAdapter?.appendItems(videos)
            }
            fragment.lastOffset = data.offset.toLongOrNull() ?: 0
            fragment.hasMoreDynamic = data.has_more
        }
        fragment.loadingDynamic = false
        fragment.showLoading(false)
        if (focusedView != null && fragment.followList?.hasFocus() != true && fragment.dynamicList?.hasFocus() != true) {
            focusedView.requestFocus()
        }
        giveTabBarBack(fragment)
    }
}

class DynamicErrorTask(val fragment: DynamicFragment, val error: Throwable) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.context?.let { ToastHelper.showToast(Toast.LENGTH_SHORT, it, error.message.toString()) }
        fragment.showLoading(false)
        giveTabBarBack(fragment)
    }
}

// Same rule as the callbacks: the tab bar is given back once no key repeat runs and nothing loads.
private fun giveTabBarBack(fragment: DynamicFragment) {
    if ((fragment.keyRepeatStep or fragment.pendingKeyStep or fragment.keyHeld) == 0 && !fragment.loadingFollowing && !fragment.loadingDynamic) {
        val tabView = fragment.activity?.findViewById<android.view.View>(R.id.myTabView)
        if (tabView is ViewGroup) tabView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}

private fun toVideo(item: DynamicItemModel): VideoModel? {
    val archive = item.modules?.module_dynamic?.major?.archive ?: return null
    val author = item.modules?.module_author
    return VideoModel().apply {
        aid = archive.aid.toLongOrNull() ?: 0
        bvid = archive.bvid
        title = archive.title
        pic = archive.cover
        // "1:02:03" or "12:34"
        duration = archive.duration_text.split(":").fold(0L) { acc, part -> acc * 60 + (part.toLongOrNull() ?: 0) }
        pubdate = author?.pub_ts ?: 0
        owner = author?.let { a -> OwnerModel().also { it.mid = a.mid; it.name = a.name; it.face = a.face } }
        stat = archive.stat?.let { s -> StatModel().also { it.view = count(s.play); it.danmaku = count(s.danmaku) } }
    }
}

// The feed sends counts as text such as "1.2万".
private fun count(text: String): Long =
    if (text.endsWith("万")) ((text.dropLast(1).toDoubleOrNull() ?: 0.0) * 10000).toLong() else text.toLongOrNull() ?: 0
