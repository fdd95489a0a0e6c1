package com.xx.blbl.ui.fragment.detail

import com.xx.blbl.R
import com.xx.blbl.network.NetResultCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads the video's detail into the fragment's model (ids, pages, stat…) and shows it with the
 * related videos, unless a "list" was passed.
 */
suspend fun loadVideoDetail(fragment: VideoDetailFragment) {
    val model = fragment.videoModel ?: return
    val result = awaitResult { fragment.lazyHolder.value.getVideoDetail(model.aid, model.bvid, it) }
    fragment.showLoading(false)
    val detail = result.getOrNull()
    val view = detail?.data?.View
    if (view == null) {
        val message = result.exceptionOrNull()?.message ?: detail?.message ?: ""
        fragment.showEmptyView(0, fragment.getString(R.string.load_failed, message))
        return
    }
    model.aid = view.aid
    model.bvid = view.bvid
    if (model.cid == 0L) model.cid = view.cid
    model.title = view.title
    model.pic = view.pic
    model.desc = view.desc
    model.duration = view.duration
    model.pubdate = view.pubdate
    model.owner = view.owner
    model.stat = view.stat
    model.pages = view.pages
    if (fragment.videoList == null) fragment.videoList = detail.data?.Related
    fragment.adapter?.videoList = fragment.videoList
    fragment.adapter?.videoModel = model
    fragment.adapter?.notifyDataSetChanged()
}

/** Runs a callback request and resumes with its answer (null body included) or its failure. */
suspend fun <T> awaitResult(request: (NetResultCallback<T>) -> Unit): Result<T?> =
    suspendCancellableCoroutine { cont ->
        request(object : NetResultCallback<T> {
            override fun onResponse(data: T?) {
                if (cont.isActive) cont.resume(Result.success(data))
            }

            override fun onFailure(t: Throwable) {
                if (cont.isActive) cont.resume(Result.failure(t))
            }
        })
    }
