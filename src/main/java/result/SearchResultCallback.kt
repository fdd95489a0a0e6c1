/*
 * Maps each search hit to a VideoModel and hands the list to the BaseListAdapter that the holder's
 * resultList shows, steered by the holder's page counter. onResponse clears loading, enables the
 * grid adapter and sets canLoadMore from the reported page count. onFailure only clears loading
 * and steps a later page back.
 */
package result

import android.text.Html
import android.widget.Toast
import app.search.holder.SearchResultHolder
import com.xx.blbl.R
import com.xx.blbl.model.search.SearchResultModel
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.StatModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.SearchResponseWrapper
import com.xx.blbl.ui.BaseListAdapter
import util.ToastHelper

/**
 * One page of search results for the holder's current adapter: page 1 replaces the items, later
 * pages are appended.
 */
class SearchResultCallback(val holder: SearchResultHolder) :
    NetResultCallback<BaseResponse<SearchResponseWrapper>> {
    override fun onResponse(data: BaseResponse<SearchResponseWrapper>?) {
        holder.loading = false
        val wrapper = data?.data
        // A null response or result list yields no items, which still empties the list on page 1.
        val items = wrapper?.result?.map { toVideo(it) } ?: emptyList()
        // Without a BaseListAdapter attached, the response is dropped once loading has been
        // cleared.
        val adapter = holder.resultList.adapter as? BaseListAdapter ?: return
        if (holder.page == 1) {
            adapter.setItems(items)
            if (items.isEmpty()) {
                val context = holder.root.context
                ToastHelper.showToast(Toast.LENGTH_SHORT, context, context.getString(R.string.search_empty))
            }
        } else {
            adapter.appendItems(items)
        }
        holder.gridAdapter?.enabled = true
        // The last page ends paging and drops the loading footer.
        holder.canLoadMore = wrapper != null && holder.page < wrapper.numPages
        if (!holder.canLoadMore && adapter.hasFooter) {
            adapter.hasFooter = false
            // Once hasFooter is off, the footer's old index is items.size, just past the last
            // item.
            adapter.notifyItemRemoved(adapter.items.size)
        }
    }

    override fun onFailure(t: Throwable) {
        holder.loading = false
        // A failed later page steps page back by one; page 1 stays as it is.
        if (holder.page > 1) holder.page--
    }

    companion object {
        // A hit's title carries <em> marks, its duration is "m:ss" text and its cover may lack the scheme.
        fun toVideo(item: SearchResultModel): VideoModel = VideoModel().also {
            it.aid = item.aid
            it.bvid = item.bvid
            it.title = Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY).toString()
            it.pic = if (item.pic.startsWith("//")) "https:" + item.pic else item.pic
            // Each colon part multiplies the total so far by 60: "12:34" gives 754 and "1:02:03"
            // gives 3723; an unparsable part counts as 0.
            it.duration = item.duration.split(":").fold(0L) { total, part -> total * 60 + (part.toLongOrNull() ?: 0) }
            it.pubdate = item.pubdate
            it.owner = OwnerModel().also { owner -> owner.name = item.author }
            it.stat = StatModel().also { stat ->
                stat.view = item.play
                stat.danmaku = item.video_review
            }
        }
    }
}
