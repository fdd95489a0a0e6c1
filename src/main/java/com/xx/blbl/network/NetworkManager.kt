/*
 * Wraps a Retrofit ApiService for the bilibili web APIs. Each public method builds query or form
 * parameters, adds a CSRF token from the persisted bili_jct cookie or a WBI signature where the
 * endpoint needs one, enqueues the call and hands the result to a NetResultCallback. A single
 * OkHttpClient, built in init, carries a persisted cookie jar, an optional host override read from
 * the "BLBL" preferences, browser-style headers and a network interceptor that re-buffers
 * successful bodies and may inflate them. The WBI keys used for signing start empty and are filled
 * by setWbiInfo, so the signed methods should run after it. Play-info replies go through the
 * companion's modifyCDNInPlayInfo, which can point media URLs at a preferred CDN domain before the
 * caller sees them.
 */
package com.xx.blbl.network

import android.content.Context.MODE_PRIVATE
import android.text.TextUtils
import android.widget.Toast

import util.FormatUtils
import util.ToastHelper

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.xx.blbl.AppController
import com.xx.blbl.model.WbiImage
import com.xx.blbl.model.common.CheckFavoriteModel
import com.xx.blbl.model.common.CheckGiveCoinModel
import com.xx.blbl.model.common.CollectionResultModel
import com.xx.blbl.model.common.GiveCoinResultModel
import com.xx.blbl.model.common.TripleActionResultModel
import com.xx.blbl.model.common.ZoneModel
import com.xx.blbl.model.favorite.FolderDetailModel
import com.xx.blbl.model.interaction.InteractionModel
import com.xx.blbl.model.live.LiveAreaCategoryParent
import com.xx.blbl.model.live.LivePlayUrlDataModel
import com.xx.blbl.model.player.DashMediaModel
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.VideoSegmentModel
import com.xx.blbl.model.player.WatchingTotalNumberModel
import com.xx.blbl.model.proto.Dm
import com.xx.blbl.model.search.SearchAllResponseData
import com.xx.blbl.model.search.SearchType
import com.xx.blbl.model.series.AllSeriesFilterModel
import com.xx.blbl.model.series.CheckUserSeriesResult
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.series.FollowSeriesResult
import com.xx.blbl.model.user.CheckRelationModel
import com.xx.blbl.model.user.ScanQrModel
import com.xx.blbl.model.user.SignInResultModel
import com.xx.blbl.model.user.SignOutModel
import com.xx.blbl.model.user.UserDetailInfoModel
import com.xx.blbl.model.user.UserInfoModel
import com.xx.blbl.model.user.UserSpaceInfo
import com.xx.blbl.model.user.UserStatModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.network.response.AllDynamicResponse
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseBaseResponse
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.ChatRoomWrapper
import com.xx.blbl.network.response.FavoriteFolderDetailWrapper
import com.xx.blbl.network.response.FavoriteFoldersWrapper
import com.xx.blbl.network.response.FollowingResponse
import com.xx.blbl.network.response.GetAllSeriesWrapper
import com.xx.blbl.network.response.GetBiliTicketWrapper
import com.xx.blbl.network.response.GetFollowUserWrapper
import com.xx.blbl.network.response.GetLaneWrapper
import com.xx.blbl.network.response.GetTimeLineWrapper
import com.xx.blbl.network.response.GetVideoByChannelWrapper
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.network.response.HotWordWrapper
import com.xx.blbl.network.response.LaterWatchWrapper
import com.xx.blbl.network.response.ListDataModel
import com.xx.blbl.network.response.LiveCategoryDetailListWrapper
import com.xx.blbl.network.response.LiveListWrapper
import com.xx.blbl.network.response.MyFollowingResponseWrapper
import com.xx.blbl.network.response.PlayerInfoDataWrapper
import com.xx.blbl.network.response.RecommendListDataModel
import com.xx.blbl.network.response.SearchResponseWrapper
import com.xx.blbl.network.response.SearchSuggestWrapper
import com.xx.blbl.network.response.SubtitleResponse
import com.xx.blbl.network.response.UserDynamicResponse

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.BufferedSource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.protobuf.ProtoConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import danmaku.DanmakuItem

/**
 * Every request shares one cookie jar, so a cookie set by any response, such as the ones from the
 * QR sign-in poll or the home page fetch, is sent with all later calls. Methods return as soon as
 * their call is enqueued, and results arrive only through the callbacks they were given.
 */
class NetworkManager {
    /**
     * In-memory cookie set behind cookieJar. loadCookie fills it from cookiePersistor.
     */
    private val cookieCache = SetCookieCache()

    /**
     * HeaderInterceptor sends this as User-Agent on each request. init replaces the literal with
     * the stored or newly generated value, and afterwards only refreshUA changes it.
     */
    var currentUA: String = "Mozilla/5.0 (Linux; Android 12; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Mobile Safari/537.36"
        private set

    /**
     * Shared-preferences cookie store. The csrf and SESSDATA lookups read it directly rather than
     * going through cookieCache, so they see whatever has been persisted.
     */
    private val cookiePersistor: SharedPrefsCookiePersistor
    private val cookieJar: PersistentCookieJar
    private val netService: ApiService
    private val gson: Gson

    /**
     * Date string of eight digits, year then month then day, taken once when the manager is built.
     * It can still be reassigned from outside because the setter is public.
     */
    var serviceTime = ""
    /**
     * WBI keys parsed by setWbiInfo. Every *Wbi method passes them unchanged to WbiGenerator, so
     * they are empty until setWbiInfo has run.
     */
    private var wbiImageKey = ""
    private var wbiSubKey = ""
    private var biliTicket = ""
    private val wbiGenerator = WbiGenerator()

    init {
        // All settings used here live in the private "BLBL" preferences file. The host-override
        // interceptor, the header-name store, the user-agent code and the CDN rewrite all read or
        // write it.
        val sharedPreferences = AppController.context.getSharedPreferences("BLBL", MODE_PRIVATE)
        // A local variable shadows the property so that the stored value can be checked before it
        // is assigned. A missing or empty "currentUA" entry causes a new agent to be generated.
        var currentUA: String = sharedPreferences.getString("currentUA", "") ?: ""

        if (TextUtils.isEmpty(currentUA)) {
            // The new agent is generated once and saved, so later launches reuse the same user
            // agent until refreshUA replaces it.
            currentUA = FormatUtils.userAgent()
            AppController.context.getSharedPreferences("BLBL", MODE_PRIVATE).edit().putString("currentUA", currentUA).apply()
        }

        this.currentUA = currentUA

        serviceTime = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

        cookiePersistor = SharedPrefsCookiePersistor(AppController.context)
        // The jar reads and writes through both cookieCache and cookiePersistor. Cookies set by
        // responses therefore outlive the process.
        cookieJar = PersistentCookieJar(cookieCache, cookiePersistor)

        // Logging is the first application interceptor. It logs each request before
        // HeaderInterceptor adds its headers, and each response's headers; bodies, which carry
        // sign-in tokens, are not logged. The cookie headers are redacted in the log output.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
            redactHeader("Cookie")
            redactHeader("Set-Cookie")
        }

        // Converter order matters. Retrofit uses the first factory that accepts a type, so scalars
        // (String and primitives) and protobuf messages are tried before Gson. Gson accepts any
        // type and is therefore registered last.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().apply {
                cookieJar(this@NetworkManager.cookieJar)
                // A non-empty "api_host" (e.g. http://127.0.0.1:8080) takes every request, whatever
                // its host, to that scheme, host and port; read on each request.
                addInterceptor { chain ->
                    val request = chain.request()
                    // An empty or unparseable entry gives null from toHttpUrlOrNull, and then the
                    // request goes out unchanged. The preference is read on every request, so a
                    // change applies to the next call without rebuilding the client.
                    val apiHost = AppController.context.getSharedPreferences("BLBL", MODE_PRIVATE)
                        .getString("api_host", "")?.toHttpUrlOrNull()
                        ?: return@addInterceptor chain.proceed(request)
                    val url = request.url.newBuilder().scheme(apiHost.scheme).host(apiHost.host).port(apiHost.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
                addInterceptor(loggingInterceptor)
                // Application interceptors run in the order they were added, so these headers are
                // set after the host rewrite. Each header() call replaces any value of the same
                // name already on the request.
                addInterceptor(HeaderInterceptor())
                // As a network interceptor it runs once per network exchange, redirects included.
                // It runs after OkHttp's bridge step has added default headers such as
                // Accept-Encoding, and it sees each body before that step decodes any gzip.
                addNetworkInterceptor(HttpCacheInterceptor())
                // OkHttp retries failed connections, and connecting, reading and writing may each
                // wait up to 300 seconds. A stalled request can therefore hold its callback for
                // several minutes.
                retryOnConnectionFailure(true)
                connectTimeout(300, TimeUnit.SECONDS)
                readTimeout(300, TimeUnit.SECONDS)
                writeTimeout(300, TimeUnit.SECONDS)
            }.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(ProtoConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()

        netService = retrofit.create(ApiService::class.java)
        gson = Gson()
    }

    /**
     * Inner class, so it reads currentUA on every request. A refreshUA call therefore affects
     * requests built after it but not those already past this interceptor.
     */
    inner class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            builder.header("Origin", "https://www.bilibili.com")
            builder.header("Referer", "https://www.bilibili.com")
            builder.header("Accept", "application/json, text/plain, */*")
            builder.header("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7")
            // The value comes from the property rather than a fixed string, so the agent stored in
            // preferences is the one sent.
            builder.header("User-Agent", currentUA)
            builder.header("Sec-CH-UA", "\"Not_A Brand\";v=\"8\", \"Chromium\";v=\"112\", \"Google Chrome\";v=\"112\"")
            builder.header("Sec-CH-UA-Mobile", "?0")
            builder.header("Sec-CH-UA-Platform", "\"Windows\"")
            builder.header("Sec-Fetch-Dest", "empty")
            builder.header("Sec-Fetch-Mode", "cors")
            builder.header("Sec-Fetch-Site", "same-origin")
            builder.header("Sec-Fetch-User", "?1")
            builder.header("Upgrade-Insecure-Requests", "1")
            return chain.proceed(builder.build())
        }
    }

    /**
     * Reached only through getLane; uid is the followId given there.
     */
    private fun getAnimation(page: Int, uid: Long, netCallback: NetResultCallback<BaseResponse<GetLaneWrapper>>) {
        netService.getAnimations(page, uid).enqueue(animationCallback(netCallback))
    }

    private fun getCinema(page: Int, uid: Long, netCallback: NetResultCallback<BaseResponse<GetLaneWrapper>>) {
        netService.getCinema(page, uid).enqueue(cinemaCallback(netCallback))
    }

    /**
     * Needs at least one persisted cookie, otherwise it fails at once with "No cookies" and sends
     * nothing. The csrf form field comes from the bili_jct cookie.
     */
    fun cancelFollowSeries(id: Long, netCallback: NetResultCallback<Base2Response<FollowSeriesResult>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        // If several cookies are named bili_jct, the last one loaded wins. If none is, csrf stays
        // empty and the request is still sent. The same loop, with the same outcome, appears in
        // the other write calls below.
        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        val formBuilder = FormBody.Builder()
        formBuilder.add("season_id", id.toString())
        formBuilder.add("csrf", csrf)
        netService.cancelFollowSeries(formBuilder.build()).enqueue(cancelFollowSeriesCallback(netCallback))
    }

    fun checkSeriesUserState(
        seasonId: Long?,
        epId: Long?,
        netCallback: NetResultCallback<Base2Response<CheckUserSeriesResult>>
    ) {
        // The current time in milliseconds goes with each check, so repeated checks differ in
        // their parameters unless they fall in the same millisecond.
        netService.checkSeriesUserStat(seasonId, epId, System.currentTimeMillis()).enqueue(checkSeriesUserStateCallback(netCallback))
    }

    /**
     * The full passport URL is passed to the service along with the key. Any cookies set by the
     * reply are stored by the shared jar, which is how a completed sign-in becomes visible to
     * later calls.
     */
    fun checkSignInResult(qrcodeKey: String, netCallback: NetResultCallback<BaseResponse<SignInResultModel>>) {
        netService.checkSignInResult(
            "https://passport.bilibili.com/x/passport-login/web/qrcode/poll",
            qrcodeKey
        ).enqueue(checkSignInResultCallback(netCallback))
    }

    fun checkUserRelation(upId: String, netCallback: NetResultCallback<BaseResponse<CheckRelationModel>>) {
        netService.checkUserRelation(upId).enqueue(checkUserRelationCallback(netCallback))
    }

    /**
     * Adds the item aid to the folder favoId or removes it from that folder, depending on
     * addToFolder. Exactly one of add_media_ids and del_media_ids is sent, never both. It has the
     * same cookie and csrf rules as cancelFollowSeries.
     */
    fun collection(
        aid: Long,
        addToFolder: Boolean,
        favoId: String,
        netCallback: NetResultCallback<BaseResponse<CollectionResultModel>>
    ) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        val formBuilder = FormBody.Builder()
        formBuilder.add("rid", aid.toString())
        formBuilder.add("type", "2")
        formBuilder.add("csrf", csrf)
        formBuilder.add("platform", "web")
        formBuilder.add("eab_x", "1")
        formBuilder.add("gaia_source", "web_normal")
        formBuilder.add("ga", "1")
        if (addToFolder) {
            formBuilder.add("add_media_ids", favoId)
        } else {
            formBuilder.add("del_media_ids", favoId)
        }

        netService.collection(formBuilder.build()).enqueue(collectionCallback(netCallback))
    }

    /**
     * Follows the same cookie and csrf rules as cancelFollowSeries; only the service method
     * differs.
     */
    fun followSeries(id: Long, netCallback: NetResultCallback<Base2Response<FollowSeriesResult>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        val formBuilder = FormBody.Builder()
        formBuilder.add("season_id", id.toString())
        formBuilder.add("csrf", csrf)
        netService.followSeries(formBuilder.build()).enqueue(followSeriesCallback(netCallback))
    }

    fun getAllDynamic(
        page: Int,
        timeOffset: Long?,
        netCallback: NetResultCallback<BaseResponse<AllDynamicResponse>>
    ) {
        netService.getAllDynamic(timeOffset, page).enqueue(getAllDynamicCallback(netCallback))
    }

    /**
     * Builds the filter query as a plain map. Defaults go in first, and the filters may then
     * override them.
     */
    fun getAllSeries(
        page: Int,
        type: Int,
        filter: List<AllSeriesFilterModel>,
        netCallback: NetResultCallback<BaseResponse<GetAllSeriesWrapper>>
    ) {
        // These defaults go with every request, and type is sent as both st and season_type. For
        // example, type 2 on page 3 gives st=2, season_type=2, page=3, with pagesize, type and
        // sort fixed.
        val params = hashMapOf(
            "st" to type.toString(),
            "season_type" to type.toString(),
            "page" to page.toString(),
            "pagesize" to "24",
            "type" to "1",
            "sort" to "0"
        )

        // Each filter with a valid selection adds or overrides one entry under item.key. Example:
        // options [a, b] with currentSelect 1 set params[key] to b's value. currentSelect -1 or 2,
        // a null options list or an empty one leave params unchanged.
        for (item in filter) {
            val options = item.options
            if (!options.isNullOrEmpty() && item.currentSelect >= 0 && item.currentSelect < options.size) {
                params[item.key] = options[item.currentSelect].value
            }
        }

        netService.getAllSeries(params).enqueue(getAllSeriesCallback(netCallback))
    }

    /**
     * Mac.getInstance can throw NoSuchAlgorithmException and mac.init can throw
     * InvalidKeyException. Both propagate to the caller instead of reaching userCallback; only the
     * "No cookies" case is reported through the callback.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun getBiliTicket(userCallback: NetResultCallback<BaseResponse<GetBiliTicketWrapper>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            userCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        // Whole seconds since the epoch. The same value is both signed and sent as timeStamp, so
        // the two always agree.
        val timeStamp = System.currentTimeMillis() / 1000
        // The signed message is "ts" followed by the decimal seconds; for example, 1000 gives
        // "ts1000".
        val data = "ts$timeStamp"
        val mac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec("HMAC_KEY_PLACEHOLDER".toByteArray(StandardCharsets.UTF_8), "HmacSHA256")
        mac.init(secretKey)
        val hmacBytes = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
        val hmacSha256 = StringBuilder()
        // Produces lower-case hex with two digits per byte. Masking with 0xFF turns a negative
        // byte such as -1 into 255, giving "ff". A one-digit result, such as "a" for 10, gets a
        // leading zero to become "0a", so the 32 HMAC bytes always give 64 characters.
        for (b in hmacBytes) {
            val code = Integer.toHexString(b.toInt() and 0xFF)
            if (code.length == 1) hmacSha256.append('0')
            hmacSha256.append(code)
        }

        netService.getBiliTicket(
            key_id = "ec02",
            signature = hmacSha256.toString(),
            timeStamp = timeStamp,
            csrf = csrf
        ).enqueue(getBiliTicketCallback(userCallback))
    }

    fun getCaptcha(netResultCallback: NetResultCallback<String>) {
        netService.getCaptcha("http://passport.bilibili.com/x/passport-login/captcha", "main_web")
            .enqueue(getCaptchaCallback(netResultCallback))
    }

    /**
     * Exposes the same persistor that the csrf and SESSDATA lookups read, so cookies saved through
     * it are seen by later calls here.
     */
    fun getCookiePersistor(): SharedPrefsCookiePersistor {
        return cookiePersistor
    }

    /**
     * The danmaku list comes back already converted to DanmakuItem values via getDmCallback.
     */
    fun getDm(cid: Long, netResultCallback: NetResultCallback<List<DanmakuItem>>) {
        netService.getDanmaku(cid).enqueue(getDmCallback(netResultCallback))
    }

    fun getFavoriteDetail(mediaListId: Long, netResultCallback: NetResultCallback<BaseResponse<FolderDetailModel>>) {
        netService.getFavoriteDetail(mediaListId).enqueue(getFavoriteDetailCallback(netResultCallback))
    }

    fun getFavoriteFolderDetail(
        id: Long,
        pageNum: Int,
        pageSize: Int,
        netResultCallback: NetResultCallback<BaseResponse<FavoriteFolderDetailWrapper>>
    ) {
        netService.getFavoriteFolderDetail(id, pageNum, pageSize, "mtime", 0, "web", "jsonp")
            .enqueue(getFavoriteFolderDetailCallback(netResultCallback))
    }

    /**
     * The second argument to the service is fixed at 2.
     */
    fun getFavoriteFolders(uid: Long, netCallback: NetResultCallback<BaseResponse<FavoriteFoldersWrapper>>) {
        netService.getFavoritesFolder(uid, 2).enqueue(getFavoriteFoldersCallback(netCallback))
    }

    fun getFollower(uid: String, page: Int, netCallback: NetResultCallback<BaseResponse<GetFollowUserWrapper>>) {
        // Page size is fixed at 50, and page is passed through as given.
        netService.getFollower(uid, page, 50).enqueue(getFollowerCallback(netCallback))
    }

    /**
     * This overload sends a full URL on the vc host plus a fixed 0 and takes no user id. The
     * overload below takes a uid and page, with 50 per page.
     */
    fun getFollowing(netCallback: NetResultCallback<BaseResponse<FollowingResponse>>) {
        netService.getUserFollowing(
            "https://api.vc.bilibili.com/dynamic_svr/v1/dynamic_svr/w_dyn_uplist",
            0
        ).enqueue(getFollowingCallback(netCallback))
    }

    fun getFollowing(uid: String, page: Int, netCallback: NetResultCallback<BaseResponse<GetFollowUserWrapper>>) {
        netService.getFollowing(uid, page, 50).enqueue(getFollowingOfUserCallback(netCallback))
    }

    fun getHistory(max: Long, viewAt: Int, netCallback: NetResultCallback<BaseResponse<HistoryListResponse>>) {
        netService.getHistory(max, viewAt).enqueue(getHistoryCallback(netCallback))
    }

    fun getHotVideos(page: Int, pageSize: Int, netCallback: NetResultCallback<BaseResponse<ListDataModel<VideoModel>>>) {
        netService.getHotList(page, pageSize).enqueue(getHotVideosCallback(netCallback))
    }

    fun getInteractionVideoInfo(avid: Long?, bvid: String?, graphVersion: String, edgeId: Long, netCallback: NetResultCallback<BaseResponse<InteractionModel>>) {
        netService.getInteractionVideoInfo(avid, bvid, graphVersion, edgeId).enqueue(getInteractionVideoInfoCallback(netCallback))
    }

    /**
     * Only type 2 goes to the cinema endpoint. Every other value, including 0 and 1, goes to the
     * animation endpoint. followId is passed as the uid in both cases.
     */
    fun getLane(type: Int, page: Int, followId: Long, netCallback: NetResultCallback<BaseResponse<GetLaneWrapper>>) {
        if (type == 2) {
            getCinema(page, followId, netCallback)
        } else {
            getAnimation(page, followId, netCallback)
        }
    }

    fun getLaterWatch(netCallback: NetResultCallback<BaseResponse<LaterWatchWrapper>>) {
        netService.getLaterWatch().enqueue(getLaterWatchCallback(netCallback))
    }

    /**
     * Passes the full live-host URL, so this call names its host explicitly instead of taking it
     * from baseUrl.
     */
    fun getLiveArea(netCallback: NetResultCallback<BaseResponse<List<LiveAreaCategoryParent>>>) {
        netService.getLiveArea("https://api.live.bilibili.com/room/v1/Area/getList").enqueue(getLiveAreaCallback(netCallback))
    }

    fun getLiveCategoryDetailList(
        id: Long,
        parentId: Long,
        page: Int,
        netCallback: NetResultCallback<BaseResponse<LiveCategoryDetailListWrapper>>
    ) {
        netService.getLiveCategoryDetailList(
            "https://api.live.bilibili.com/room/v3/area/getRoomList", "web", parentId, id, page
        ).enqueue(getLiveCategoryDetailListCallback(netCallback))
    }

    /**
     * The room id is the only parameter, and it is signed with the current WBI keys.
     */
    fun getLiveChatRoomUrl(roomId: Long, netCallback: NetResultCallback<BaseResponse<ChatRoomWrapper>>) {
        val params = hashMapOf("id" to roomId.toString())
        val wbi = wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey)
        netService.getLiveChatRoomUrlWithWbi(wbi).enqueue(getLiveChatRoomUrlCallback(netCallback))
    }

    fun getLiveList(netCallback: NetResultCallback<BaseResponse<LiveListWrapper>>) {
        netService.getLiveList(
            "https://api.live.bilibili.com/xlive/web-interface/v1/index/getList",
            "web"
        ).enqueue(getLiveListCallback(netCallback))
    }

    fun getLiveUrl(
        roomId: Long,
        quality: Int,
        netCallback: NetResultCallback<BaseResponse<LivePlayUrlDataModel>>
    ) {
        // The quality value is passed through unchanged with the fixed platform "web".
        netService.getLivePlayInfo(
            "https://api.live.bilibili.com/room/v1/Room/playUrl", roomId, "web", quality
        ).enqueue(getLiveUrlCallback(netCallback))
    }

    /**
     * Takes no caller callback. Its only effects visible here are getMainPageCallback and any
     * cookies the home page sets, which the shared jar stores for later requests.
     */
    fun getMainPage() {
        netService.getMainPage("https://www.bilibili.com/").enqueue(getMainPageCallback())
    }

    fun getMyFollowingSeries(
        type: Int,
        pageSize: Int,
        page: Int,
        uid: Long,
        netCallback: NetResultCallback<BaseResponse<MyFollowingResponseWrapper>>
    ) {
        // Adds a fixed 0 and the current time in milliseconds, so repeated calls with the same
        // page still differ.
        netService.getMyFollowingSeries(type, 0, pageSize, page, uid, System.currentTimeMillis())
            .enqueue(getMyFollowingSeriesCallback(netCallback))
    }

    fun getPlayerInfo(
        aid: Long?,
        bvid: String?,
        cid: Long,
        netCallback: NetResultCallback<BaseResponse<PlayerInfoDataWrapper>>
    ) {
        netService.getPlayerInfo(aid, bvid, cid).enqueue(getPlayerInfoCallback(netCallback))
    }

    /**
     * Unlike getPlayerInfo, the ids go into a signed map. A null avid or bvid is left out of that
     * map, while cid is always present.
     */
    fun getPlayerInfoWbi(
        avid: Long?,
        bvid: String?,
        cid: Long,
        netCallback: NetResultCallback<BaseResponse<PlayerInfoDataWrapper>>
    ) {
        val params = hashMapOf<String, String?>()
        avid?.let { params["avid"] = it.toString() }
        bvid?.let { params["bvid"] = it }
        params["cid"] = cid.toString()
        netService.getPlayerInfoWbi(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(getPlayerInfoWbiCallback(netCallback))
    }

    fun getQRLoginInfo(netCallback: NetResultCallback<BaseResponse<ScanQrModel>>) {
        netService.getSignInQrCode("https://passport.bilibili.com/x/passport-login/web/qrcode/generate")
            .enqueue(getQRLoginInfoCallback(netCallback))
    }

    fun getRanking(rid: Int, netCallback: NetResultCallback<BaseResponse<ListDataModel<VideoModel>>>) {
        netService.getRanking(rid, "all").enqueue(getRankingCallback(netCallback))
    }

    fun getRecommendVideos(
        page: Int,
        brush: Int,
        netCallback: NetResultCallback<BaseResponse<RecommendListDataModel<VideoModel>>>
    ) {
        // page is sent in two argument positions, together with the fixed "V1" and 1; brush is
        // passed through as given.
        netService.getRecommendList(page, brush, "V1", page, 1).enqueue(getRecommendVideosCallback(netCallback))
    }

    fun getRelatedVideo(
        aid: Long?,
        bvid: String?,
        netCallback: NetResultCallback<BaseResponse<List<VideoModel>>>
    ) {
        netService.getRelated(aid, bvid).enqueue(getRelatedVideoCallback(netCallback))
    }

    /**
     * Passes a full URL on the search host; the reply is a bare HotWordWrapper without the
     * BaseResponse envelope.
     */
    fun getSearchHotWord(netCallback: NetResultCallback<HotWordWrapper>) {
        netService.retrieveHotWordForSearch("https://s.search.bilibili.com/main/hotword")
            .enqueue(getSearchHotWordCallback(netCallback))
    }

    fun getSearchSuggest(term: String, netCallback: NetResultCallback<Base2Response<SearchSuggestWrapper>>) {
        netService.getSearchSuggest("https://s.search.bilibili.com/main/suggest", term, "v1")
            .enqueue(getSearchSuggestCallback(netCallback))
    }

    fun getSeriesTimeLine(netCallback: NetResultCallback<GetTimeLineWrapper>) {
        netService.getSeriesTimeLine(1, 6, 6).enqueue(getSeriesTimeLineCallback(netCallback))
    }

    /**
     * url is passed to the service as given, so the caller supplies a complete subtitle address.
     */
    fun getSubtitle(url: String, netCallback: NetResultCallback<SubtitleResponse>) {
        netService.getSubtitle(url).enqueue(getSubtitleCallback(netCallback))
    }

    fun getUserDetailInfo(netCallback: NetResultCallback<BaseResponse<UserDetailInfoModel>>) {
        netService.getUserDetailInfo().enqueue(getUserDetailInfoCallback(netCallback))
    }

    fun getUserDynamic(userId: String, page: Int, limit: Int, netCallback: NetResultCallback<BaseResponse<UserDynamicResponse>>) {
        netService.getUserDynamic(userId, page, limit).enqueue(getUserDynamicCallback(netCallback))
    }

    fun getUserInfo(netCallback: NetResultCallback<BaseResponse<UserInfoModel>>) {
        netService.getUserInfo().enqueue(getUserInfoCallback(netCallback))
    }

    fun getUserSpace(mid: String, netCallback: NetResultCallback<BaseResponse<UserSpaceInfo>>) {
        // token is sent as an empty value and is still part of the signed set, as are the fixed
        // platform and web_location.
        val params = hashMapOf("mid" to mid, "platform" to "web", "web_location" to "1550101", "token" to "")
        netService.getUserSpace(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(getUserSpaceCallback(netCallback))
    }

    fun getUserStat(netCallback: NetResultCallback<BaseResponse<UserStatModel>>) {
        netService.getUserStat().enqueue(getUserStatCallback(netCallback))
    }

    /**
     * The reply is a protobuf Dm.DmSegMobileReply, which ProtoConverterFactory decodes because it
     * is registered before Gson. type is fixed at 1.
     */
    fun getVideoComment(cid: Long, aid: Long, segmentIndex: Int, netCallback: NetResultCallback<Dm.DmSegMobileReply>) {
        netService.getVideoComment(1, cid, aid, segmentIndex).enqueue(getVideoCommentCallback(netCallback))
    }

    fun getVideoCommentWbi(cid: Long, aid: Long, segmentIndex: Int, netCallback: NetResultCallback<Dm.DmSegMobileReply>) {
        // Same values as getVideoComment, but named and signed: oid carries the cid and pid
        // carries the aid.
        val params = hashMapOf("type" to "1", "oid" to cid.toString(), "pid" to aid.toString(), "segment_index" to segmentIndex.toString())
        netService.getVideoCommentWbi(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(getVideoCommentWbiCallback(netCallback))
    }

    fun getVideoDetail(aid: Long?, bvid: String?, netCallback: NetResultCallback<BaseResponse<VideoDetailModel>>) {
        val params = hashMapOf<String, String?>()
        // A non-empty bvid wins and is the only id signed. Otherwise aid must be non-null, or
        // aid!! throws NullPointerException before any request is made.
        if (!bvid.isNullOrEmpty()) {
            params["bvid"] = bvid
        } else {
            params["avid"] = aid!!.toString()
        }
        netService.getVideoDetailWbi(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(getVideoDetailCallback(netCallback))
    }

    fun getVideoEpisodes(seasonId: Long?, epId: Long?, netCallback: NetResultCallback<Base2Response<EpisodesDetailModel>>) {
        netService.getVideoEpisodes(seasonId, epId).enqueue(getVideoEpisodesCallback(netCallback))
    }

    /**
     * Requests a normal video's stream URLs. Replies pass through the CDN rewrite, and HTTP 412 is
     * turned into a response object instead of a failure.
     */
    fun getVideoPlayInfo(
        avid: Long?,
        bvid: String?,
        cid: Long,
        qn: Int,
        fnval: Int,
        fourk: Int,
        netCallback: NetResultCallback<BaseResponse<PlayInfoModel>>
    ) {
        val cookies = cookiePersistor.loadAll()
        var sessdata: String? = null
        if (cookies.isNotEmpty()) {
            for (cookie in cookies) {
                if (cookie.name == "SESSDATA") {
                    sessdata = cookie.value
                }
            }
        }

        netService.getVideoPlayInfo(
            avid = avid,
            bvid = bvid,
            cid = cid,
            qn = qn,
            fnval = fnval,
            fourk = fourk,
            try_look = 0,
            auto_play = null
        ).enqueue(object : Callback<BaseResponse<PlayInfoModel>> {
            override fun onResponse(
                call: Call<BaseResponse<PlayInfoModel>>,
                response: retrofit2.Response<BaseResponse<PlayInfoModel>>
            ) {
                // An HTTP 412 is reported through onResponse, not onFailure, as a new response
                // with code 412 and a fixed message; any body is dropped. Callers must therefore
                // check code, and not just whether the call failed.
                val code = response.raw()?.code
                if (code != null && code == 412) {
                    val r = BaseResponse<PlayInfoModel>()
                    r.code = code
                    r.message = "风控 412 / 请求被拒绝"
                    netCallback.onResponse(r)
                    return
                }

                // For other codes the parsed body is passed on. It is null when Retrofit produced
                // none, as for a non-2xx reply; the type check then skips the rewrite, and the
                // callback receives null.
                val body = response.body()
                if (body?.data is PlayInfoModel) {
                    val data = body.data as PlayInfoModel
                    // Rewrites media URLs in place before the caller sees them, according to the
                    // cdn_domain preference.
                    modifyCDNInPlayInfo(data)
                    body.data = data
                }
                netCallback.onResponse(body)
            }

            // Network and conversion errors go to onFailure unchanged.
            override fun onFailure(call: Call<BaseResponse<PlayInfoModel>>, failure: Throwable) {
                netCallback.onFailure(failure)
            }
        })
    }

    /**
     * Response handling is identical to getVideoPlayInfo. Only the request differs: it is a signed
     * map that also carries fnver 0.
     */
    fun getVideoPlayInfoWbi(
        avid: Long?,
        bvid: String?,
        cid: Long,
        qn: Int,
        fnval: Int,
        fourk: Int,
        netCallback: NetResultCallback<BaseResponse<PlayInfoModel>>
    ) {
        val cookies = cookiePersistor.loadAll()
        var sessdata: String? = null
        if (cookies.isNotEmpty()) {
            for (cookie in cookies) {
                if (cookie.name == "SESSDATA") {
                    sessdata = cookie.value
                }
            }
        }

        // Null ids are left out of the signed set.
        val params = hashMapOf<String, String?>()
        avid?.let { params["avid"] = it.toString() }
        bvid?.let { params["bvid"] = it }
        params["cid"] = cid.toString()
        params["qn"] = qn.toString()
        params["fnver"] = "0"
        params["fnval"] = fnval.toString()
        params["fourk"] = fourk.toString()

        netService.getVideoPlayInfoWbi(
            wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey)
        ).enqueue(object : Callback<BaseResponse<PlayInfoModel>> {
            override fun onResponse(
                call: Call<BaseResponse<PlayInfoModel>>,
                response: retrofit2.Response<BaseResponse<PlayInfoModel>>
            ) {
                val code = response.raw()?.code
                if (code != null && code == 412) {
                    val r = BaseResponse<PlayInfoModel>()
                    r.code = code
                    r.message = "风控 412 / 请求被拒绝"
                    netCallback.onResponse(r)
                    return
                }

                val body = response.body()
                if (body?.data is PlayInfoModel) {
                    val data = body.data as PlayInfoModel

                    modifyCDNInPlayInfo(data)

                    body.data = data
                }
                netCallback.onResponse(body)
            }

            override fun onFailure(call: Call<BaseResponse<PlayInfoModel>>, failure: Throwable) {
                netCallback.onFailure(failure)
            }
        })
    }

    /**
     * Applies the same 412 and CDN handling as getVideoPlayInfo, but this endpoint's envelope is
     * Base2Response, whose payload field is result rather than data. high_code_type and is_finish
     * are fixed here.
     */
    fun getVideoPlayPgcInfo(
        aid: Long?,
        bvid: String?,
        epId: Long?,
        cid: Long?,
        qn: Int,
        fnval: Int,
        fourk: Int,
        netCallback: NetResultCallback<Base2Response<PlayInfoModel>>
    ) {
        val cookies = cookiePersistor.loadAll()
        var sessdata: String? = null
        if (cookies.isNotEmpty()) {
            for (cookie in cookies) {
                if (cookie.name == "SESSDATA") {
                    sessdata = cookie.value
                }
            }
        }

        netService.getVideoPlayPgcInfo(
            aid = aid,
            bvid = bvid,
            epId = epId,
            cid = cid,
            qn = qn,
            fnval = fnval,
            fourk = fourk,
            try_look = 0,
            auto_play = null,
            high_code_type = "BROWSER",
            is_finish = 0
        ).enqueue(object : Callback<Base2Response<PlayInfoModel>> {
            override fun onResponse(
                call: Call<Base2Response<PlayInfoModel>>,
                response: retrofit2.Response<Base2Response<PlayInfoModel>>
            ) {
                val code = response.raw()?.code
                if (code != null && code == 412) {
                    val r = Base2Response<PlayInfoModel>()
                    r.code = code
                    r.message = "风控 412 / 请求被拒绝"
                    netCallback.onResponse(r)
                    return
                }

                val body = response.body()
                if (body?.result is PlayInfoModel) {
                    val data = body.result as PlayInfoModel

                    modifyCDNInPlayInfo(data)

                    body.result = data
                }
                netCallback.onResponse(body)
            }

            override fun onFailure(call: Call<Base2Response<PlayInfoModel>>, failure: Throwable) {
                netCallback.onFailure(failure)
            }
        })
    }

    /**
     * An avid of 0, and a bvid that is null or empty, are both handed to the service as null. Only
     * real ids reach it.
     */
    fun getVideoPv(
        avid: Long?,
        bvid: String?,
        netCallback: NetResultCallback<BaseResponse<List<VideoPvModel>>>
    ) {
        netService.getVideoPv(
            avid = if (avid == 0L) null else avid,
            bvid = if (TextUtils.isEmpty(bvid)) null else bvid
        ).enqueue(getVideoPvCallback(netCallback))
    }

    fun getVideosByNewChannel(channelId: Long, offset: String, pageSize: Int, netCallback: NetResultCallback<BaseResponse<GetVideoByChannelWrapper>>) {
        netService.getVideoByNewChannel(channelId, 0, offset, pageSize).enqueue(getVideosByNewChannelCallback(netCallback))
    }

    fun getWatchingNumber(
        aid: Long?,
        cid: String?,
        privacy: Long,
        netCallback: NetResultCallback<BaseResponse<WatchingTotalNumberModel>>
    ) {
        netService.watchingTotalNumber(aid, cid, privacy).enqueue(getWatchingNumberCallback(netCallback))
    }

    fun getZoneInfo(netCallback: NetResultCallback<BaseResponse<ZoneModel>>) {
        netService.getZoneInfo().enqueue(getZoneInfoCallback(netCallback))
    }

    /**
     * Follows the same cookie and csrf rules as the other write calls. The coin count and the
     * fixed 1 after it are passed through unchanged.
     */
    fun giveCoin(avid: Long?, bvId: String?, giveCoinNum: Int, netCallback: NetResultCallback<BaseResponse<GiveCoinResultModel>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        netService.giveCoin(avid, bvId, giveCoinNum, 1, csrf).enqueue(giveCoinCallback(netCallback))
    }

    /**
     * The service takes one string id. An empty or null bvId falls back to the aid as a decimal
     * string, or to "0" when aid is also null, so the !! below cannot fail. Example: bvId null and
     * aid 170001 send "170001".
     */
    fun hasCollection(aid: Long?, bvId: String?, netCallback: NetResultCallback<BaseResponse<CheckFavoriteModel>>) {
        var finalBvId = bvId
        if (TextUtils.isEmpty(finalBvId)) {
            finalBvId = aid?.toString() ?: "0"
        }
        netService.hasCollection(finalBvId!!).enqueue(hasCollectionCallback(netCallback))
    }

    fun hasGiveCoin(aid: Long?, bvId: String?, netCallback: NetResultCallback<BaseResponse<CheckGiveCoinModel>>) {
        netService.hasGiveCoin(aid, bvId).enqueue(hasGiveCoinCallback(netCallback))
    }

    fun hasLike(aid: Long?, bvId: String?, netCallback: NetResultCallback<BaseResponse<Int>>) {
        netService.hasLike(aid, bvId).enqueue(hasLikeCallback(netCallback))
    }

    /**
     * like is sent as given, with the same cookie and csrf rules as the other write calls.
     */
    fun like(avid: Long?, bvId: String?, like: Int, netCallback: NetResultCallback<BaseResponse<Int>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        netService.like(avid, bvId, like, csrf).enqueue(likeCallback(netCallback))
    }

    /**
     * Copies every persisted cookie into the in-memory cache that the jar reads when attaching
     * cookies to requests. Cookies already in the cache are merged by SetCookieCache.
     */
    fun loadCookie() {
        val savedCookies = cookiePersistor.loadAll()
        cookieCache.addAll(savedCookies)
    }

    /**
     * Reports playback progress for videoModel. Zero-valued ids are treated as absent, and the
     * form is built before cookies are checked.
     */
    fun playHeartbeat(
        videoModel: VideoModel,
        mid: Long,
        playedTime: Long,
        playType: Int,
        startTs: Long,
        subType: Int,
        netCallback: NetResultCallback<BaseResponse<String>>
    ) {
        val formBuilder = FormBody.Builder()
        var haveId = false
        // At least one of a non-empty bvid or a non-zero aid is required, and both are sent when
        // both are present.
        if (!TextUtils.isEmpty(videoModel.bvid)) {
            formBuilder.add("bvid", videoModel.bvid)
            haveId = true
        }

        if (videoModel.aid != 0L) {
            formBuilder.add("aid", videoModel.aid.toString())
            haveId = true
        }

        // With neither id present, the call fails with "Missing id" before the cookie store is
        // even read.
        if (!haveId) {
            netCallback.onFailure(Throwable("Missing id"))
            return
        }

        // Zero values for cid, epid, sid and mid count as absent and are left out of the form.
        if (videoModel.cid != 0L) {
            formBuilder.add("cid", videoModel.cid.toString())
        }
        if (videoModel.epid != 0L) {
            formBuilder.add("epid", videoModel.epid.toString())
        }
        if (videoModel.sid != 0L) {
            formBuilder.add("sid", videoModel.sid.toString())
        }
        if (mid != 0L) {
            formBuilder.add("mid", mid.toString())
        }
        // played_time and realtime both carry playedTime; start_ts is sent as given.
        formBuilder.add("played_time", playedTime.toString())
        formBuilder.add("realtime", playedTime.toString())
        formBuilder.add("start_ts", startTs.toString())
        // type is "3" only when both epid and sid are 0. Any non-zero epid or sid gives "4"; for
        // example, epid 0 with sid 12 gives "4".
        val type = if (videoModel.epid == 0L && videoModel.sid == 0L) "3" else "4"
        formBuilder.add("type", type)
        if (subType != 0) {
            formBuilder.add("sub_type", subType.toString())
        }
        formBuilder.add("refer_url", "https://www.bilibili.com/")
        formBuilder.add("play_type", playType.toString())

        // Checked only after the form is built, so a missing id is reported before missing
        // cookies.
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""

        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }
        // Unlike the other write calls, a missing bili_jct leaves csrf out of the form instead of
        // sending it empty.
        if (!TextUtils.isEmpty(csrf)) {
            formBuilder.add("csrf", csrf)
        }

        val formBody = formBuilder.build()

        netService.playVideoHeartbeat(formBody).enqueue(playHeartbeatCallback(netCallback))
    }

    /**
     * Replaces and saves the user agent. HeaderInterceptor uses the new value from the next
     * request on, and the saved copy is loaded by the next manager built in init.
     */
    fun refreshUA() {
        currentUA = FormatUtils.userAgent()
        AppController.context.getSharedPreferences("BLBL", MODE_PRIVATE).edit().putString("currentUA", currentUA).apply()
    }

    /**
     * Unsigned search that always asks for page 1 with 20 results.
     */
    fun searchAll(keyword: String, netCallback: NetResultCallback<BaseResponse<SearchAllResponseData>>) {
        netService.searchAll(
            keyword = keyword,
            platform = "pc",
            highlight = 0,
            pageSize = 20,
            page = 1
        ).enqueue(searchAllCallback(netCallback))
    }

    /**
     * Always asks for page 1 with 42 results. The fixed ordering and location fields are signed
     * together with the keyword.
     */
    fun searchAllWbi(keyword: String, netCallback: NetResultCallback<BaseResponse<SearchAllResponseData>>) {
        val params = hashMapOf(
            "keyword" to keyword,
            "platform" to "pc",
            "highlight" to "0",
            "page_size" to "42",
            "page" to "1",
            "__refresh__" to "true",
            "order" to "click",
            "web_location" to "1430654",
            "source_tag" to "3"
        )
        netService.searchAllWbi(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(searchAllWbiCallback(netCallback))
    }

    fun searchByType(
        searchType: SearchType,
        keyword: String,
        page: Int,
        order: String,
        netCallback: NetResultCallback<BaseResponse<SearchResponseWrapper>>
    ) {
        // Unsigned variant with 20 results per page. The signed variant below asks for 42, so
        // paging offsets differ between the two.
        netService.searchByType(searchType.value, keyword, order, 0, 0, page, 20, "pc", 0)
            .enqueue(searchByTypeCallback(netCallback))
    }

    fun searchByTypeWbi(
        searchType: SearchType,
        keyword: String,
        page: Int,
        order: String,
        netCallback: NetResultCallback<BaseResponse<SearchResponseWrapper>>
    ) {
        // Every value, including the page number, goes into the signed map, so each page is signed
        // separately.
        val params = hashMapOf(
            "search_type" to searchType.value,
            "keyword" to keyword,
            "order" to order,
            "web_location" to "1430654",
            "duration" to "0",
            "tids" to "0",
            "page" to page.toString(),
            "page_size" to "42",
            "platform" to "pc",
            "highlight" to "0"
        )
        netService.searchByTypeWbi(wbiGenerator.generatorWbi(params, wbiImageKey, wbiSubKey))
            .enqueue(searchByTypeWbiCallback(netCallback))
    }

    /**
     * Each key is the text between "wbi/" and the next "." after it in its URL, and an empty URL
     * keeps the old key. Example: a URL ending ".../wbi/k1.png" gives "k1". Each URL is expected
     * to contain "wbi/" with a "." later on.
     */
    fun setWbiInfo(wbiInfo: WbiImage) {
        if (!TextUtils.isEmpty(wbiInfo.img_url)) {
            val beginPos: Int = wbiInfo.img_url.indexOf("wbi/", 0)
            val endPos: Int = wbiInfo.img_url.indexOf(".", beginPos)
            // Adding 4 skips the four characters of "wbi/", so the key starts right after the
            // slash.
            wbiImageKey = wbiInfo.img_url.substring(beginPos + 4, endPos)
        }
        if (!TextUtils.isEmpty(wbiInfo.sub_url)) {
            val beginPos: Int = wbiInfo.sub_url.indexOf("wbi/", 0)
            val endPos: Int = wbiInfo.sub_url.indexOf(".", beginPos)
            wbiSubKey = wbiInfo.sub_url.substring(beginPos + 4, endPos)
        }
    }

    /**
     * Unlike most write calls here, an empty csrf aborts with "Missing bilibili csrf" instead of
     * being sent.
     */
    fun signOut(netCallback: NetResultCallback<BaseResponse<SignOutModel>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        if (TextUtils.isEmpty(csrf)) {
            netCallback.onFailure(Throwable("Missing bilibili csrf"))
            return
        }

        // The form is written by hand as biliCSRF=<value> and sent with an explicit form media
        // type, instead of going through FormBody.
        val formBody = "biliCSRF=$csrf"
        val requestBody = formBody.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaTypeOrNull())

        netService.signOut("https://passport.bilibili.com/login/exit/v2", requestBody)
            .enqueue(signOutCallback(netCallback))
    }

    /**
     * Follows the same cookie and csrf rules as the other write calls. avid and bvid are passed as
     * given, either one possibly null.
     */
    fun tripleAction(avid: Long?, bvid: String?, netCallback: NetResultCallback<BaseResponse<TripleActionResultModel>>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        netService.tripleAction(avid, bvid, csrf)
            .enqueue(tripleActionCallback(netCallback))
    }

    fun userRelationModify(fid: String, act: Int, netCallback: NetResultCallback<BaseBaseResponse>) {
        val cookies = cookiePersistor.loadAll()
        if (cookies.isEmpty()) {
            netCallback.onFailure(Throwable("No cookies"))
            return
        }

        var csrf = ""
        for (cookie in cookies) {
            if (cookie.name == "bili_jct") {
                csrf = cookie.value
            }
        }

        val formBuilder = FormBody.Builder()
        formBuilder.add("fid", fid)
        formBuilder.add("act", act.toString())
        formBuilder.add("csrf", csrf)
        // act is sent as given, and re_src is fixed at 14 for every relation change.
        formBuilder.add("re_src", "14")

        netService.userRelationModify(formBuilder.build())
            .enqueue(userRelationModifyCallback(netCallback))
    }

    /**
     * On a 200 response it reads the whole body into memory, inflates it when a header announces
     * deflate, and swaps in an in-memory copy. Other status codes pass through with their original
     * body.
     */
    inner class HttpCacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response = chain.proceed(request)
            val headers = response.headers

            // Every response with headers overwrites the "cookies" preference with the names, not
            // values, of its headers. The stored set therefore reflects only the latest such
            // response.
            if (headers.names().isNotEmpty()) {
                val headerNames: MutableSet<String> = HashSet()
                for (name in headers.names()) {
                    headerNames.add(name)
                }
                AppController.context.getSharedPreferences(
                    "BLBL", MODE_PRIVATE
                ).edit().putStringSet("cookies", headerNames).apply()
            }

            if (response.code == 200) {
                val body = response.body
                if (body != null) {
                    val contentType = body.contentType()
                    val contentLength = body.contentLength()

                    // A declared length above Int.MAX_VALUE cannot fit in one byte array, so the
                    // call fails with an IOException before anything is read.
                    if (contentLength > Int.MAX_VALUE) {
                        throw IOException("Cannot buffer entire body for content length: $contentLength")
                    }

                    val source: BufferedSource = body.source()
                    // use closes the original source after reading, so the old body cannot be read
                    // again; the rebuilt body below replaces it.
                    var bytes: ByteArray? = source.use { input ->
                        input.readByteArray()
                    }
                    val actualContentLength = bytes!!.size

                    // A length of -1 means none was declared, and the check is skipped. Otherwise
                    // any mismatch fails the call; for example, Content-Length 100 with 98 bytes
                    // read throws.
                    if (contentLength != -1L && actualContentLength != contentLength.toInt()) {
                        throw IOException("Content-Length ($contentLength) and stream length ($actualContentLength) disagree")
                    }

                    // Names are gathered case-insensitively, so each header is considered once
                    // whatever its case.
                    val caseInsensitiveSortedSet = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)

                    for (i in 0 until headers.size) caseInsensitiveSortedSet.add(headers.name(i))

                    val allHeadersSortedSet: Set<String> =
                        Collections.unmodifiableSet(caseInsensitiveSortedSet)

                    // A body announced as raw deflate is inflated once before being handed on
                    for (allName in allHeadersSortedSet) {
                        // values() returns each header value separately, and contains needs an
                        // exact match. A value of "deflate" matches, but "gzip, deflate" as a
                        // single value does not. Either name among the response headers triggers
                        // inflation.
                        if ((allName.equals("Accept-Encoding", ignoreCase = true) && headers.values(allName).contains("deflate"))
                            || (allName.equals("Content-Encoding", ignoreCase = true) && headers.values(allName).contains("deflate"))
                        ) {
                            if (bytes == null || bytes.isEmpty()) {
                                bytes = ByteArray(0)
                            } else {
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                val byteArrayInputStream = ByteArrayInputStream(bytes)
                                try {
                                    // true selects nowrap mode, in which the bytes are read as raw
                                    // deflate data with no zlib header or checksum.
                                    val inflater = Inflater(true)
                                    val inflaterInputStream: InputStream =
                                        InflaterInputStream(byteArrayInputStream, inflater)
                                    val buffer = ByteArray(256)
                                    while (true) {
                                        val len = inflaterInputStream.read(buffer)
                                        if (len < 0) {
                                            break
                                        }
                                        byteArrayOutputStream.write(buffer, 0, len)
                                    }
                                } catch (e: IOException) {
                                    // A body that does not inflate fails the call.
                                    throw e
                                }
                                bytes = byteArrayOutputStream.toByteArray()
                            }
                            // Stopping after the first matching header means a body is inflated at
                            // most once, even when both headers match.
                            break
                        }
                    }

                    val newResponseBuilder = response.newBuilder()

                    val buffer = Buffer()
                    buffer.write(bytes!!)
                    val newContentLength = bytes.size.toLong()
                    // The new body keeps the original content type and gets the byte count after
                    // any inflation. The response headers, Content-Length and Content-Encoding
                    // included, are left as received.
                    val responseBody = buffer.asResponseBody(contentType, newContentLength)
                    newResponseBuilder.body(responseBody)
                    response = newResponseBuilder.build()
                }
            }

            return response
        }

    }


    /**
     * Only baseUrl is public and sets the Retrofit base. Calls to other hosts pass full URLs to
     * the service instead.
     */
    companion object {
        private const val API_BASE = "https://api.bilibili.com/"
        private const val API_VC = "https://api.vc.bilibili.com/"
        private const val API_LIVE = "https://api.live.bilibili.com/"
        private const val API_PASSPORT = "https://passport.bilibili.com/"
        private const val API_SEARCH = "https://s.search.bilibili.com/"

        const val baseUrl = API_BASE

        /**
         * Reads preferences on every call and edits data in place; null does nothing. A non-empty
         * cdn_domain rewrites durl segments and dash video and audio, though not dolby or flac.
         * Every list then goes through forceHttpInPlayInfo, and cdn_debug_toast reports the host
         * that results.
         */
        @JvmStatic
        fun modifyCDNInPlayInfo(data: PlayInfoModel?) {
            if (data == null) return

            val context = AppController.context
            val sp = context.getSharedPreferences("BLBL", MODE_PRIVATE)

            // A bare host is expected, because the rewrite splices it between "://" and the path.
            // A value with its own scheme would produce a doubled scheme.
            val domain = sp.getString("cdn_domain", "") ?: ""
            val debugEnabled = sp.getBoolean("cdn_debug_toast", false)

            // With no preferred domain the rewrite is skipped entirely, but the forceHttp pass and
            // the debug report still run.
            if (domain.isNotEmpty()) {
                data.durl?.let { modifyVideoSegmentList(it, domain) }
                data.dash?.let { dash ->
                    modifyDashMediaList(dash.video, domain)
                    modifyDashMediaList(dash.audio, domain)
                }
            }

            forceHttpInPlayInfo(data)

            if (debugEnabled) {
                var actualHost = ""
                // Once a dash audio track has been looked at, the segment list is skipped
                var audioChecked = false

                data.dash?.let { dash ->
                    actualHost = dash.video?.firstOrNull()?.base_url ?: ""
                    actualHost = getHostFromUrl(actualHost)

                    if (actualHost.isEmpty()) {
                        val audio = dash.audio
                        if (!audio.isNullOrEmpty()) {
                            actualHost = getHostFromUrl(audio[0].base_url)
                            audioChecked = true
                        }
                    }
                }

                if (actualHost.isEmpty() && !audioChecked) {
                    actualHost = data.durl?.firstOrNull()?.url ?: ""
                    actualHost = getHostFromUrl(actualHost)
                }

                // When no list yielded a host, the report still appears and says "unknown".
                if (actualHost.isEmpty()) actualHost = "unknown"

                // The message is a fixed label and the host, followed by " (pref: <domain>)" when
                // a preferred domain is set, so any mismatch between the two is visible.
                val msg = buildString {
                    append("播放分片域名: ")
                    append(actualHost)

                    if (domain.isNotEmpty()) {
                        append(" (pref: ")
                        append(domain)
                        append(")")
                    }
                }

                // The same text goes to logcat under BBLL-CDN and to a short toast.
                android.util.Log.i("BBLL-CDN", msg)
                ToastHelper.showToast(Toast.LENGTH_SHORT, context, msg)
            }
        }


        /**
         * Returns the URL unchanged unless it mentions bilivideo without bilivideo.com and has a
         * scheme and a path. In that case it swaps in newDomain and keeps the scheme and the path
         * with its query.
         */
        private fun replaceCDNDomain(url: String?, newDomain: String): String? {
            if (url.isNullOrEmpty()) {
                return url
            }

            // The contains checks look at the whole URL, not only the host. URLs already on
            // bilivideo.com are kept, and URLs with no mention of bilivideo fall outside this
            // rewrite.
            if (url.contains("bilivideo.com")) {
                return url
            }

            if (!url.contains("bilivideo")) {
                return url
            }

            val protocolEnd = url.indexOf("://")
            if (protocolEnd == -1) {
                return url
            }

            val hostStart = protocolEnd + 3
            val hostEnd = url.indexOf("/", hostStart)
            if (hostEnd == -1) {
                return url
            }

            val upgcxcodePos = url.indexOf("/upgcxcode/")
            val v1ResourcePos = url.indexOf("/v1/resource/")

            val pathStart = when {
                upgcxcodePos != -1 -> upgcxcodePos
                v1ResourcePos != -1 -> v1ResourcePos
                else -> hostEnd
            }

            if (pathStart == -1) {
                return url
            }

            val scheme = url.substring(0, protocolEnd)
            val pathAndAfter = url.substring(pathStart)

            return "$scheme://$newDomain$pathAndAfter"
        }

        /**
         * Returns "" for null, empty, unparseable or host-less input, so callers can treat an
         * empty result as no host.
         */
        private fun getHostFromUrl(url: String?): String {
            if (url.isNullOrEmpty()) return ""

            return try {
                val uri = android.net.Uri.parse(url)
                uri.host ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Rewrites each segment's url and every backup URL. replaceCDNDomain returns null only
         * when given null, which the !! on backups relies on.
         */
        private fun modifyVideoSegmentList(segments: ArrayList<VideoSegmentModel>?, domain: String) {
            if (segments.isNullOrEmpty()) return

            for (segment in segments) {
                val originalUrl = segment.url
                segment.url = replaceCDNDomain(originalUrl, domain)

                segment.backup_url?.let { backups ->
                    val newBackups = ArrayList<String>()
                    for (backupUrl in backups) {
                        newBackups.add(replaceCDNDomain(backupUrl, domain)!!)
                    }
                    // The backup list is replaced with a new ArrayList instead of being edited
                    // while it is being iterated.
                    segment.backup_url = newBackups
                }
            }
        }

        private fun modifyDashMediaList(mediaList: List<DashMediaModel>?, domain: String) {
            if (mediaList.isNullOrEmpty()) return

            for (media in mediaList) {
                val originalBaseUrl = media.base_url

                var bilivideoBackup: String? = null
                media.backup_url?.let { backups ->
                    for (backupUrl in backups) {
                        if (backupUrl.contains("bilivideo.com")) {
                            bilivideoBackup = backupUrl
                            break
                        }
                    }
                }

                if (bilivideoBackup != null) {
                    val bilivideoUrl: String = bilivideoBackup!!
                    val pathStart = bilivideoUrl.indexOf("/upgcxcode/")
                    if (pathStart != -1) {
                        val pathAndAfter = bilivideoUrl.substring(pathStart)
                        media.base_url = "https://$domain$pathAndAfter"
                    } else {
                        media.base_url = replaceCDNDomain(originalBaseUrl, domain) ?: originalBaseUrl
                    }
                } else {
                    media.base_url = replaceCDNDomain(originalBaseUrl, domain) ?: originalBaseUrl
                }

                // Backups are rewritten only after base_url has been chosen, so the search above
                // saw the original list. bilivideo.com backups come out unchanged because
                // replaceCDNDomain skips them.
                media.backup_url?.let { backups ->
                    val newBackups = ArrayList<String>()
                    for (backupUrl in backups) {
                        val replacedBackup = replaceCDNDomain(backupUrl, domain)
                        newBackups.add(replacedBackup!!)
                    }
                    media.backup_url = newBackups
                }
            }
        }

        /**
         * Covers more lists than the CDN rewrite: durl, dash video and audio, dolby audio and the
         * single flac audio track. Each URL and backup list is passed through forceHttpUrl, and
         * each backup list is replaced by a new ArrayList.
         */
        private fun forceHttpInPlayInfo(data: PlayInfoModel?) {
            if (data == null) return

            forceHttpInVideoSegmentList(data.durl)

            data.dash?.let { dash ->
                forceHttpInDashMediaList(dash.video)
                forceHttpInDashMediaList(dash.audio)

                dash.dolby?.let { dolby ->
                    forceHttpInDashMediaList(dolby.audio)
                }

                dash.flac?.let { flac ->
                    forceHttpInDashMediaModel(flac.audio)
                }
            }
        }

        private fun forceHttpInVideoSegmentList(segments: ArrayList<VideoSegmentModel>?) {
            if (segments.isNullOrEmpty()) return

            for (segment in segments) {
                segment.url = forceHttpUrl(segment.url)
                segment.backup_url?.let { backups ->
                    val newBackups = ArrayList<String>()
                    for (backupUrl in backups) {
                        newBackups.add(forceHttpUrl(backupUrl)!!)
                    }
                    segment.backup_url = newBackups
                }
            }
        }

        private fun forceHttpInDashMediaList(mediaList: List<DashMediaModel>?) {
            if (mediaList.isNullOrEmpty()) return

            for (media in mediaList) {
                forceHttpInDashMediaModel(media)
            }
        }

        /**
         * A null result from forceHttpUrl keeps the current base_url.
         */
        private fun forceHttpInDashMediaModel(media: DashMediaModel?) {
            if (media == null) return

            media.base_url = forceHttpUrl(media.base_url) ?: media.base_url

            media.backup_url?.let { backups ->
                val newBackups = ArrayList<String>()
                for (backupUrl in backups) {
                    newBackups.add(forceHttpUrl(backupUrl)!!)
                }
                media.backup_url = newBackups
            }
        }

        private fun forceHttpUrl(url: String?): String? {
            if (url == null) return null

            return url
        }
    }
}
