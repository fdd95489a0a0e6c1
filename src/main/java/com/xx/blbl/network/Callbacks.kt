/*
 * Turns the outcome of an enqueued Retrofit call into calls on a NetResultCallback. Most endpoint
 * factories below reuse one pass-through that hands on the body or the throwable unchanged. The
 * danmaku endpoint instead receives its answer as a raw String and parses it into a time-sorted
 * DanmakuItem list before reporting. The main-page request gets a callback that reports nothing.
 * Each returned callback reports to its NetResultCallback at most once per answer, through either
 * onResponse or onFailure.
 */
package com.xx.blbl.network

import danmaku.DanmakuItem
import org.xmlpull.v1.XmlPullParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.StringReader

/**
 * Hands a Retrofit answer on: the body (null for a non-2xx status) or the failure.
 */
fun <T> forward(net: NetResultCallback<T>): Callback<T> = object : Callback<T> {
    // A non-2xx answer still arrives here rather than in onFailure. Its error body is dropped, so
    // the caller only sees null and cannot tell it apart from a 204/205 answer, whose body
    // Retrofit also leaves null.
    override fun onResponse(call: Call<T>, response: Response<T>) {
        net.onResponse(response.body())
    }

    // Reached for I/O and conversion errors, where no HTTP answer could be turned into a body; the
    // throwable is passed on unchanged.
    override fun onFailure(call: Call<T>, t: Throwable) {
        net.onFailure(t)
    }
}

/**
 * The danmaku feed is XML (inflated by HttpCacheInterceptor) with one
 * <d p="time,mode,size,color,...">text</d> per comment; the items come back ordered by time.
 */
fun getDmCallback(net: NetResultCallback<List<DanmakuItem>>): Callback<String> = object : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        val body = response.body()
        // A null body (non-2xx, or 204/205) is reported as null data, the same way forward reports
        // it, not as a failure.
        if (body == null) {
            net.onResponse(null)
            return
        }
        val items = ArrayList<DanmakuItem>()
        try {
            // Parsing runs on whatever thread Retrofit delivers its callbacks on.
            val parser = android.util.Xml.newPullParser()
            parser.setInput(StringReader(body))
            // next() advances one event at a time. nextText() below also consumes the d element's
            // end tag, so the following next() starts after it.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Only d start tags matter; other elements, text and end tags are skipped.
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "d") continue
                // A d tag with no p attribute is skipped rather than failing the whole feed.
                val p = parser.getAttributeValue(null, "p")?.split(",") ?: continue
                // Fields beyond the fourth are ignored; with fewer than four, e.g. "12.5,1,25",
                // the tag is skipped.
                if (p.size < 4) continue
                // Any non-numeric field throws and drops the whole list. The color goes through
                // toLong first so values above Int.MAX_VALUE still parse, then toInt keeps the low
                // 32 bits, e.g. "4294967295" becomes -1. nextText() reads the comment text.
                items.add(DanmakuItem(p[0].toDouble(), p[1].toInt(), p[2].toInt(), p[3].toLong().toInt(), parser.nextText()))
            }
        } catch (e: Exception) {
            // Items parsed before the error are discarded, and returning here keeps onResponse
            // from also being called.
            net.onFailure(e)
            return
        }
        // sortBy is stable, so comments with equal times keep their order in the XML.
        items.sortBy { it.time }
        net.onResponse(items)
    }

    // Transport or conversion failures bypass parsing entirely.
    override fun onFailure(call: Call<String>, t: Throwable) {
        net.onFailure(t)
    }
}

/**
 * The main page is fetched only so that the cookie jar stores the cookies it sets.
 */
fun getMainPageCallback(): Callback<String> = object : Callback<String> {
    // Both outcomes are dropped, so callers get no signal whether the request succeeded.
    override fun onResponse(call: Call<String>, response: Response<String>) {}

    override fun onFailure(call: Call<String>, t: Throwable) {}
}

/**
 * Every per-endpoint factory here is just forward under another name, so all of them share its
 * null-on-non-2xx behaviour. T is inferred from the Call each one is enqueued on.
 */
fun <T> animationCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> cancelFollowSeriesCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> checkSeriesUserStateCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> checkSignInResultCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> checkUserRelationCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> cinemaCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> collectionCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> followSeriesCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getAllDynamicCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getAllSeriesCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getBiliTicketCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getCaptchaCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFavoriteDetailCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFavoriteFolderDetailCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFavoriteFoldersCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFollowerCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFollowingCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getFollowingOfUserCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getHistoryCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getHotVideosCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getInteractionVideoInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLaterWatchCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLiveAreaCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLiveCategoryDetailListCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLiveChatRoomUrlCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLiveListCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getLiveUrlCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getMyFollowingSeriesCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getPlayerInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getPlayerInfoWbiCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getQRLoginInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getRankingCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getRecommendVideosCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getRelatedVideoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getSearchHotWordCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getSearchSuggestCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getSeriesTimeLineCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getSubtitleCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getUserDetailInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getUserDynamicCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getUserInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getUserSpaceCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getUserStatCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideoCommentCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideoCommentWbiCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideoDetailCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideoEpisodesCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideoPvCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getVideosByNewChannelCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getWatchingNumberCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> getZoneInfoCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> giveCoinCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> hasCollectionCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> hasGiveCoinCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> hasLikeCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> likeCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> playHeartbeatCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> searchAllCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> searchAllWbiCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> searchByTypeCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> searchByTypeWbiCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> signOutCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> tripleActionCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
fun <T> userRelationModifyCallback(net: NetResultCallback<T>): Callback<T> = forward(net)
