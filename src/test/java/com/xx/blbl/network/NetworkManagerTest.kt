/*
 * Robolectric tests that run the Koin-provided NetworkManager against a local MockWebServer and
 * check both the requests it sends and the data it returns. setUp commits the server's URL as the
 * "api_host" preference and only then fetches the manager. Each test queues canned responses,
 * starts a call with a Result callback and pumps the main looper until that callback has fired.
 * Requests are then read back from the server in arrival order, so each test takes them in the
 * order it made its calls.
 */
package com.xx.blbl.network

import android.content.Context
import android.os.Looper
import com.xx.blbl.AppController
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.user.UserDetailInfoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import danmaku.DanmakuItem
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.FormatUtils
import java.util.zip.Deflater

/**
 * The runner supplies the Android framework, the application whose preferences are used, and the
 * main looper that waitFor drives.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var net: NetworkManager
    /**
     * This is the same "BLBL" file that comparePlayUrls reads cdn_domain from; as a getter, it
     * fetches the preferences anew on each use.
     */
    private val prefs get() = AppController.context.getSharedPreferences("BLBL", Context.MODE_PRIVATE)

    /**
     * Records one outcome; done is set after data or error, so whenever done is true the result is
     * already stored.
     */
    private class Result<T> : NetResultCallback<T> {
        var done = false
        var data: T? = null
        var error: Throwable? = null
        override fun onResponse(data: T?) { this.data = data; done = true }
        override fun onFailure(t: Throwable) { error = t; done = true }
    }

    @Before
    fun setUp() {
        server.start()
        prefs.edit().putString("api_host", server.url("/").toString()).commit()
        // The running Koin context's NetworkManager, which is the single that networkModule
        // declares.
        net = GlobalContext.get().get()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Polls for up to 10 s and runs queued main-looper tasks on each round; the final assertTrue
     * fails the test on timeout instead of returning.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(cond())
    }

    private fun <T> call(body: String?, start: (Result<T>) -> Unit): Result<T> {
        // A null body queues nothing; this is for tests that queue their own MockResponse or
        // expect no request at all.
        body?.let { server.enqueue(MockResponse().setBody(it)) }
        val r = Result<T>()
        start(r)
        waitFor { r.done }
        return r
    }

    @Test
    fun cookiesFromTheSiteAreSentBackWithCsrfAndTheKeptUserAgent() {
        val log = StringBuilder()
        // Captures every message logged under this logger name while the handler is attached.
        val okhttpLog = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : java.util.logging.Handler() {
            override fun publish(record: java.util.logging.LogRecord) { log.append(record.message).append('\n') }
            override fun flush() {}
            override fun close() {}
        }
        okhttpLog.addHandler(handler)
        // The cookie store is polled because getMainPage takes no callback; both cookies must be
        // kept before the next call.
        server.enqueue(MockResponse().addHeader("Set-Cookie", "SESSDATA=s1; Max-Age=86400; Path=/")
            .addHeader("Set-Cookie", "bili_jct=j1; Max-Age=86400; Path=/"))
        net.getMainPage()
        waitFor { net.getCookiePersistor().loadAll().size == 2 }
        assertEquals("/", server.takeRequest().path)

        // The csrf value j1 in the form body comes from the bili_jct cookie set above, and
        // SESSDATA travels in the Cookie header.
        val follow = call<Base2Response<com.xx.blbl.model.series.FollowSeriesResult>>("""{"code":0,"result":{"toast":"已追番"}}""") {
            net.followSeries(42, it)
        }
        assertEquals("已追番", follow.data?.result?.toast)
        // Requests are logged, with their cookies redacted, but no body is.
        okhttpLog.removeHandler(handler)
        assertTrue(log.contains("/pgc/web/follow/add"))
        assertFalse(log.contains("SESSDATA=s1") || log.contains("已追番") || log.contains("season_id=42"))
        // The main-page request was taken above, so this next one is the follow call.
        val request = server.takeRequest()
        assertEquals("/pgc/web/follow/add", request.path)
        assertEquals("season_id=42&csrf=j1", request.body.readUtf8())
        assertTrue(request.getHeader("Cookie")!!.contains("SESSDATA=s1"))
        assertEquals(FormatUtils.userAgent(), prefs.getString("currentUA", ""))
        assertEquals(FormatUtils.userAgent(), request.getHeader("User-Agent"))

        val video = VideoModel().apply { bvid = "BV1x"; cid = 5 }
        call<BaseResponse<String>>("""{"code":0}""") { net.playHeartbeat(video, 7, 30, 1, 100, 0, it) }
        // The form is split on & and = without URL decoding, so values are compared exactly as
        // sent.
        val form = server.takeRequest().body.readUtf8().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        // realtime and refer_url are left out of the comparison, so their values are not checked;
        // every other key must match exactly.
        assertEquals(mapOf("bvid" to "BV1x", "cid" to "5", "mid" to "7", "played_time" to "30", "start_ts" to "100", "type" to "3",
            "play_type" to "1", "csrf" to "j1"), form.filterKeys { it != "realtime" && it != "refer_url" })
    }

    @Test
    fun callsNeedingCookiesOrAnIdFailBeforeSending() {
        // Nothing is queued here: both calls must fail through onFailure, and a requestCount of 0
        // shows that neither reached the server.
        val noCookies = call<com.xx.blbl.network.response.BaseBaseResponse>(null) { net.userRelationModify("1", 1, it) }
        assertEquals("No cookies", noCookies.error?.message)
        val noId = call<BaseResponse<String>>(null) { net.playHeartbeat(VideoModel(), 7, 30, 1, 100, 0, it) }
        assertEquals("Missing id", noId.error?.message)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun userInfoParsesAndItsWbiKeysSignLaterCalls() {
        // The wbi_img file names, without .png, are the same strings used below as the img and sub
        // keys for recomputing the signature.
        val user = call<BaseResponse<UserDetailInfoModel>>(
            """{"code":0,"data":{"isLogin":true,"mid":7,"uname":"u","level_info":{"current_level":5},
              "wbi_img":{"img_url":"https://i0.example/bfs/wbi/7cd084941338484aae1ad9425b84077c.png",
              "sub_url":"https://i0.example/bfs/wbi/49233f0f9f75f51d72dbd1aec9d243f7.png"}}}"""
        ) { net.getUserDetailInfo(it) }.data!!.data!!
        assertEquals("/x/web-interface/nav", server.takeRequest().path)
        assertTrue(user.isLogin)
        assertEquals(7L, user.mid)
        assertEquals(5, user.level_info?.current_level)
        // This must come before the signed call, because the expected w_rid below assumes these
        // keys.
        net.setWbiInfo(user.wbi_img!!)

        call<BaseResponse<PlayInfoModel>>("""{"code":0}""") { net.getVideoPlayInfoWbi(null, "BV1x", 5, 80, 16, 1, it) }
        val url = server.takeRequest().requestUrl!!
        assertEquals("/x/player/wbi/playurl", url.encodedPath)
        // A null aid sends no avid parameter at all.
        assertNull(url.queryParameter("avid"))
        // w_rid and wts are dropped and the signature is recomputed with the request's own wts, so
        // the check does not depend on the clock.
        val params = url.queryParameterNames.filter { it != "w_rid" && it != "wts" }.associateWith { url.queryParameter(it) }
        val expected = WbiGenerator().generatorWbi(params, "7cd084941338484aae1ad9425b84077c",
            "49233f0f9f75f51d72dbd1aec9d243f7", url.queryParameter("wts")!!.toLong())
        assertEquals(expected["w_rid"], url.queryParameter("w_rid"))
        assertEquals("BV1x", url.queryParameter("bvid"))
    }

    @Test
    fun playInfo412BecomesASyntheticResponse() {
        server.enqueue(MockResponse().setResponseCode(412))
        // A 412 reaches onResponse as a built response carrying code 412, not onFailure.
        val r = call<BaseResponse<PlayInfoModel>>(null) { net.getVideoPlayInfo(1, null, 5, 80, 16, 1, it) }
        assertEquals(412, r.data?.code)
        assertEquals("风控 412 / 请求被拒绝", r.data?.message)
    }

    @Test
    fun playUrlsMoveToThePreferredCdnExceptExemptHosts() {
        prefs.edit().putString("cdn_domain", "cdn.example.com").commit()
        val info = call<BaseResponse<PlayInfoModel>>(
            """{"code":0,"data":{"durl":[{"url":"https://d1.bilivideo.cn/upgcxcode/x.flv?e=1"}],"dash":{
              "video":[{"base_url":"https://xy1.mcdn.bilivideo.cn:4483/upgcxcode/v.m4s?e=1",
                        "backup_url":["https://upos-sz-mirrorcos.bilivideo.com/upgcxcode/v.m4s?e=2"]}],
              "audio":[{"base_url":"https://cn-gd.bilivideo.com/upgcxcode/a.m4s"}]}}}"""
        ) { net.getVideoPlayInfo(1, null, 5, 80, 16, 1, it) }.data!!.data!!
        // durl keeps its path and query but moves to the preferred host.
        assertEquals("https://cdn.example.com/upgcxcode/x.flv?e=1", info.durl!![0].url)
        val video = info.dash!!.video!![0]
        // The mcdn base URL with its explicit port is replaced by its backup URL moved to the
        // preferred host, while backup_url keeps the original.
        assertEquals("https://cdn.example.com/upgcxcode/v.m4s?e=2", video.base_url)
        assertEquals(listOf("https://upos-sz-mirrorcos.bilivideo.com/upgcxcode/v.m4s?e=2"), video.backup_url)
        // The audio URL's host is exempt, so that URL is left unchanged.
        assertEquals("https://cn-gd.bilivideo.com/upgcxcode/a.m4s", info.dash!!.audio!![0].base_url)
        // The preferred host sorts first among the playable URLs.
        assertEquals("https://cdn.example.com/upgcxcode/v.m4s?e=2", video.playableURLs()[0])
    }

    @Test
    fun danmakuFeedIsInflatedAndParsedInTimeOrder() {
        // Of p's fields, the test pins the first as time, the second as mode and the fourth as
        // color; the entries are out of time order, and one has an escaped ampersand.
        val xml = """<?xml version="1.0" encoding="UTF-8"?><i><d p="5.5,1,25,16777215,0,0,h,1">b &amp; c</d><d p="1.25,5,18,255,0,0,h,2">a</d></i>"""
        // nowrap true gives raw deflate without a zlib header; calling finish() before deflate
        // lets one call emit the whole short stream into the 1024 bytes.
        val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true).apply { setInput(xml.toByteArray()); finish() }
        val out = ByteArray(1024)
        val body = Buffer().write(out, 0, deflater.deflate(out))
        server.enqueue(MockResponse().addHeader("Content-Encoding", "deflate").setBody(body))
        val items = call<List<DanmakuItem>>(null) { net.getDm(9, it) }.data!!
        assertEquals("/x/v1/dm/list.so?oid=9", server.takeRequest().path)
        // The 1.25 s entry sorts before the 5.5 s one, and &amp; is decoded to &.
        assertEquals(listOf("a", "b & c"), items.map { it.text })
        assertEquals(1.25, items[0].time, 0.0)
        assertEquals(5, items[0].mode)
        assertEquals(255, items[0].color)

        // An empty deflate body is an empty feed, not a crash.
        server.enqueue(MockResponse().addHeader("Content-Encoding", "deflate"))
        assertEquals(emptyList<DanmakuItem>(), call<List<DanmakuItem>>(null) { net.getDm(9, it) }.data)
    }

    @Test
    fun apiHostTakesAbsoluteUrlCallsToThisMachine() {
        val r = call<Base2Response<com.xx.blbl.network.response.SearchSuggestWrapper>>(
            """{"code":0,"result":{"tag":[{"value":"abc","term":"abc"}]}}"""
        ) { net.getSearchSuggest("ab", it) }
        // The suggest call arrives on the local server with its path and query kept, so api_host
        // also overrides calls made to absolute URLs.
        assertEquals("/main/suggest?term=ab&main_ver=v1", server.takeRequest().path)
        assertEquals("abc", r.data?.result?.tag?.get(0)?.value)
    }
}
