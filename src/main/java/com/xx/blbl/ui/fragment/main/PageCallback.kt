package com.xx.blbl.ui.fragment.main

import android.widget.Toast
import com.xx.blbl.R
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.ui.fragment.BaseRecyclerFragment
import util.ToastHelper

/**
 * Puts one answered page into a list fragment: page 1 replaces the items, later pages are
 * appended. [pick] gives the page's items and whether more pages follow (the footer stays while
 * they do). An answer for a page the fragment no longer waits for is dropped.
 */
class PageCallback<T>(
    val fragment: BaseRecyclerFragment<*>,
    val page: Int,
    val pick: (T?) -> Pair<List<Any?>?, Boolean>
) : NetResultCallback<BaseResponse<T>> {
    override fun onResponse(data: BaseResponse<T>?) {
        if (data == null || data.code != 0) {
            onFailure(Throwable(data?.message ?: ""))
            return
        }
        if (fragment.view == null || page != fragment.pageIndex) return
        val (list, more) = pick(data.data)
        val items = list.orEmpty()
        fragment.loading = false
        fragment.showLoading(false)
        if (page == 1) {
            fragment.adapter?.setItems(items)
            if (items.isEmpty()) fragment.showEmptyView(0, fragment.getString(R.string.list_empty)) else fragment.hideEmptyView()
        } else {
            fragment.adapter?.appendItems(items)
        }
        fragment.setHasMorePages(more && items.isNotEmpty())
    }

    override fun onFailure(t: Throwable) {
        if (fragment.view == null || page != fragment.pageIndex) return
        fragment.loading = false
        fragment.showLoading(false)
        val text = fragment.getString(R.string.load_failed, t.message ?: "")
        if (page == 1) {
            fragment.setHasMorePages(false)
            fragment.showEmptyView(0, text)
        } else {
            // The next scroll near the end asks for this page again.
            fragment.pageIndex--
            ToastHelper.showToast(Toast.LENGTH_SHORT, fragment.requireContext(), text)
        }
    }
}
