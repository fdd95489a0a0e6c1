// Stand-in for the video site's API server: a local HTTP server answering ApiService's paths from stubs/site-data.json.
package stubs.site

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Locale
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import javax.imageio.ImageIO

/**
 * Data and sessions live in memory (changes are not written back); media bodies are the two small files in
 * stubs/media (video tracks get video.mp4, audio tracks audio.mp4).
 * The app reaches it through the api_host setting, so only the request path counts.
 */
class SiteServer private constructor(port: Int, private val db: Data) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl: String
    private val random = SecureRandom()
    private val qrPolls = HashMap<String, Int>()
    private val sessions = HashMap<String, Session>() // by SESSDATA
    private val coins = HashMap<String, Long>() // by "mid:aid"
    private val likes = HashSet<String>()

    init {
        // Requests are answered one at a time on the server thread, so the state needs no locks.
        server.createContext("/") { handle(it) }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    private class Session(val mid: Long, val csrf: String)

    private fun handle(exchange: HttpExchange) {
        try {
            ex = exchange
            val body = if (ex.requestMethod == "POST") form(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
            q = form(ex.requestURI.rawQuery) + body
            s = sessions[cookie(ex, "SESSDATA")]
            base = "http://" + ex.requestHeaders.getFirst("Host")
            // Stripping "/wbi/" makes each signed path answer like its plain one, and the w_rid
            // and wts query values are never checked, while the site rejects a request whose
            // signature does not match.
            route(ex.requestURI.path.replace("/wbi/", "/"))?.let { send(ex, 200, JSON, gson.toJson(it).toByteArray()) }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    // The request being answered
    private lateinit var ex: HttpExchange
    private var q = mapOf<String, String>()
    private var s: Session? = null
    private var base = ""
    private val me get() = s?.mid ?: 0L
    private val pn get() = maxOf(1L, n("pn"))
    private val ps get() = n("ps")

    // The video named by aid/avid/bvid (the favoured check sends a bvid as "aid").
    private val v get() = (n("aid").takeIf { it != 0L } ?: n("avid")).let { aid ->
        db.videos.firstOrNull { it.aid == aid || bv(it.aid) == q["bvid"] || bv(it.aid) == q["aid"] }
    }

    private fun n(k: String) = q[k]?.toLongOrNull() ?: 0L

    private fun route(path: String): Any? {
        if (me == 0L && (path in LOGIN || path in CSRF)) return err(-101, "账号未登录")
        if (path in CSRF && q["csrf"] != s?.csrf) return err(-111, "csrf 校验失败")
        val v = this.v
        val key = "$me:${v?.aid}"
        return when (path) {
            // sign-in and account
            "/x/passport-login/web/qrcode/generate" -> hex(32).let {
                qrPolls[it] = 0
                ok(mapOf("url" to "$base/qr/scan?qrcode_key=$it", "qrcode_key" to it))
            }
            "/x/passport-login/web/qrcode/poll" -> poll(q["qrcode_key"])
            "/login/exit/v2" -> if (q["biliCSRF"] != s!!.csrf) err(-111, "csrf 校验失败") else {
                sessions.values.remove(s)
                setCookies("0", "SESSDATA=", "bili_jct=", "DedeUserID=")
                mapOf("code" to 0, "status" to true, "ts" to now(), "data" to mapOf("redirectUrl" to "$base/"))
            }
            "/x/web-interface/nav" -> {
                val wbi = mapOf("img_url" to "$base/bfs/wbi/${db.wbi[0]}.png", "sub_url" to "$base/bfs/wbi/${db.wbi[1]}.png")
                val u = user(me) ?: return mapOf("code" to -101, "message" to "账号未登录", "data" to mapOf("isLogin" to false, "wbi_img" to wbi))
                // The coin balance starts from a fixed 100 and only drops by the coins given while
                // this server runs, while the site keeps each account's own balance.
                val money = 100 - coins.filterKeys { it.startsWith("$me:") }.values.sum()
                ok(mapOf("isLogin" to true, "mid" to me, "uname" to u.name, "face" to pic("u", me), "money" to money,
                    "level_info" to mapOf("current_level" to u.level, "current_exp" to u.level * 1500), "wbi_img" to wbi))
            }
            "/x/member/web/account" -> ok(userInfo(me))
            "/x/web-interface/nav/stat" -> ok(mapOf("following" to following(me).size, "follower" to followers(me).size, "dynamic_count" to owned(me).size))
            "/x/space/acc/info" -> user(n("mid"))?.let { ok(mapOf("mid" to it.mid, "name" to it.name, "face" to pic("u", it.mid), "sign" to it.sign, "level" to it.level)) } ?: NONE
            "/x/web-interface/zone" -> ok(db.zone + ("addr" to ex.remoteAddress.address.hostAddress))
            "/x/passport-login/captcha" -> ok(mapOf("type" to "geetest", "token" to hex(32), "geetest" to mapOf("challenge" to hex(32), "gt" to hex(32))))
            "/bapis/bilibili.api.ticket.v1.Ticket/GenWebTicket" -> ok(mapOf("ticket" to hex(64), "created_at" to now(), "ttl" to 259200))
            "/" -> {
                ex.responseHeaders.add("Set-Cookie", "buvid3=${hex(32)}infoc; Path=/; Max-Age=31536000")
                send(ex, 200, "text/html; charset=utf-8", "<html><body>stand-in site</body></html>".toByteArray())
            }

            // video lists
            "/x/web-interface/index/top/feed/rcmd" -> ok(mapOf("item" to db.videos.page(maxOf(1L, n("fresh_idx")), 12).map(::vid)))
            "/x/web-interface/popular" -> db.videos.sortedByDescending { it.stat["view"] }.let {
                ok(mapOf("list" to it.page(pn, ps).map(::vid), "no_more" to (pn * (if (ps > 0) ps else 20) >= it.size)))
            }
            "/x/web-interface/ranking/v2" -> ok(mapOf("list" to db.videos.filter { n("rid") == 0L || it.tid == n("rid") }.sortedByDescending { it.stat["view"] }.map(::vid)))
            "/x/web-interface/web/channel/featured/list" -> ok(mapOf("list" to db.videos.filter { it.tid == n("channel_id") }.map(::vid), "has_more" to false, "offset" to ""))
            "/x/series/recArchivesByKeywords" -> owned(n("mid")).let {
                ok(mapOf("archives" to it.page(pn, ps).map(::vid), "page" to mapOf("num" to pn, "size" to ps, "total" to it.size)))
            }
            "/x/v2/history/toview" -> db.videos.filter { it.aid in db.toview["$me"].orEmpty() }.let { ok(mapOf("count" to it.size, "list" to it.map(::vid))) }

            // one video
            "/x/web-interface/view/detail" -> v?.let {
                val card = mapOf("card" to userInfo(it.mid), "following" to (it.mid in following(me)), "follower" to followers(it.mid).size)
                ok(mapOf("View" to vid(it), "Card" to card, "Related" to related(it).map(::vid)))
            } ?: NONE
            "/x/web-interface/archive/related" -> ok(v?.let { related(it).map(::vid) }.orEmpty())
            "/x/player/pagelist" -> v?.let { ok(vid(it)["pages"]) } ?: NONE
            "/x/player/v2" -> clip(n("cid"))?.let { c ->
                val last = history(me).firstOrNull { if (c.ep != 0L) it.ep == c.ep else it.aid == c.aid }
                val sub = mapOf("id" to c.cid, "lan" to "zh-CN", "lan_doc" to "中文", "subtitle_url" to "$base/subtitle/${c.cid}.json")
                ok(mapOf("aid" to c.aid, "bvid" to bv(c.aid), "cid" to c.cid, "last_play_time" to maxOf(0L, last?.progress ?: 0L) * 1000,
                    "last_play_cid" to (last?.let { if (it.cid != 0L) it.cid else c.cid } ?: 0L), "subtitle" to mapOf("subtitles" to listOf(sub)),
                    "interaction" to v?.interaction?.let { mapOf("graph_version" to it["graph_version"]) }))
            } ?: err(-400, "请求错误")
            "/x/player/playurl", "/pgc/player/web/playurl" -> clip(episode(n("ep_id"))?.second?.cid ?: n("cid"))?.let {
                if (path.startsWith("/pgc")) ok2(play(it)) else ok(play(it))
            } ?: NONE
            "/x/player/online/total" -> ok(mapOf("total" to "1", "count" to "1"))
            "/x/stein/edgeinfo_v2" -> v?.interaction?.takeIf { "${it["graph_version"]}" == q["graph_version"] }?.let {
                ok(mapOf("edge_id" to n("edge_id"), "edges" to mapOf("questions" to listOf(mapOf("choices" to it["choices"])))))
            } ?: NONE
            "/x/v1/dm/list.so" -> danmaku(clip(n("oid")))
            "/x/v2/dm/web/seg.so" -> send(ex, 200, "application/octet-stream", ByteArray(0)) // an empty protobuf reply

            // likes, coins, favourites, relations of the signed-in user
            "/x/web-interface/archive/has/like" -> ok(if (key in likes) 1 else 0)
            "/x/web-interface/archive/coins" -> ok(mapOf("multiply" to (coins[key] ?: 0L)))
            "/x/v2/fav/video/favoured" -> folders(me).count { v != null && v.aid in it.medias }.let { ok(mapOf("count" to it, "favoured" to (it > 0))) }
            "/x/web-interface/archive/like" -> when {
                v == null -> NONE
                q["like"] == "1" -> if (likes.add(key)) ok(null) else err(65006, "已赞过")
                else -> if (likes.remove(key)) ok(null) else err(65004, "取消点赞失败")
            }
            "/x/web-interface/coin/add" -> {
                val total = (coins[key] ?: 0L) + n("multiply")
                if (v == null) return NONE
                if (total > 2) return err(34005, "超过投币上限啦~")
                coins[key] = total
                if (q["select_like"] == "1") likes.add(key)
                ok(mapOf("like" to (q["select_like"] == "1")))
            }
            "/x/web-interface/archive/like/triple" -> v?.let {
                likes.add(key)
                coins[key] = 2
                folders(me).first().medias.let { m -> if (it.aid !in m) m.add(it.aid) }
                ok(mapOf("like" to true, "coin" to true, "fav" to true, "multiply" to 2))
            } ?: NONE
            "/x/v3/fav/resource/deal" -> {
                val add = q["add_media_ids"].orEmpty().split(",")
                val del = q["del_media_ids"].orEmpty().split(",")
                for (f in folders(me)) {
                    if ("${f.id}" in del) f.medias.remove(n("rid"))
                    if ("${f.id}" in add && n("rid") !in f.medias) f.medias.add(n("rid"))
                }
                ok(mapOf("prompt" to false, "toast_msg" to ""))
            }
            "/x/v3/fav/folder/created/list-all" -> folders(n("up_mid")).map(::folder).let { ok(mapOf("count" to it.size, "list" to it)) }
            "/x/v3/fav/folder/info" -> db.folders.firstOrNull { it.id == n("media_id") }?.let { ok(folder(it)) } ?: NONE
            "/x/v3/fav/resource/list" -> db.folders.firstOrNull { it.id == n("media_id") }?.let { f ->
                val medias = f.medias.reversed().mapNotNull { aid -> db.videos.firstOrNull { it.aid == aid } }
                val list = medias.page(pn, ps).map {
                    mapOf("id" to it.aid, "type" to 2, "bvid" to bv(it.aid), "title" to it.title, "cover" to pic("v", it.aid), "duration" to it.duration,
                        "pubtime" to it.pubdate, "upper" to owner(it.mid),
                        "cnt_info" to mapOf("play" to it.stat["view"], "danmaku" to it.stat["danmaku"], "collect" to it.stat["favorite"]))
                }
                ok(mapOf("info" to folder(f), "medias" to list, "has_more" to (ps > 0 && pn * ps < medias.size)))
            } ?: NONE
            "/x/relation" -> ok(mapOf("mid" to n("fid"), "attribute" to if (n("fid") in following(me)) 2 else 0))
            "/x/relation/modify" -> {
                val mine = user(me)!!.following
                if (user(n("fid")) == null) return err(22003, "用户不存在")
                mine.remove(n("fid"))
                if (q["act"] == "1") mine.add(n("fid"))
                mapOf("code" to 0, "message" to "0", "ttl" to 1)
            }
            "/x/relation/followings", "/x/relation/followers" -> (if (path.endsWith("followings")) following(n("vmid")) else followers(n("vmid"))).let {
                ok(mapOf("list" to it.page(pn, ps).map(::userInfo), "total" to it.size))
            }

            // history and dynamic feed
            "/x/web-interface/history/cursor" -> {
                val size = if (q.containsKey("ps")) ps else 20L
                val list = history(me).filter { n("view_at") == 0L || it.view_at < n("view_at") }.take(size.toInt()).map(::historyItem)
                val last = list.lastOrNull()
                val cursor = mapOf("max" to ((last?.get("history") as Map<*, *>?)?.get("oid") ?: 0L), "view_at" to (last?.get("view_at") ?: 0L), "business" to "archive", "ps" to size)
                ok(mapOf("cursor" to cursor, "list" to list))
            }
            "/x/click-interface/web/heartbeat" -> {
                val ep = episode(n("epid"))?.second
                if (me != 0L && (ep != null || v != null)) {
                    val list = db.history.getOrPut("$me") { mutableListOf() }
                    list.removeAll { if (ep != null) it.ep == ep.id else it.aid == v!!.aid }
                    list.add(Hist(v?.aid ?: 0L, if (ep != null) 0L else n("cid"), ep?.id ?: 0L, n("played_time"), now()))
                }
                ok(null)
            }
            "/dynamic_svr/v1/dynamic_svr/w_dyn_uplist" ->
                ok(mapOf("items" to following(me).map { mapOf("user_profile" to mapOf("info" to mapOf("uid" to it, "uname" to user(it)?.name, "face" to pic("u", it)))) }))
            "/x/polymer/web-dynamic/v1/feed/all" -> {
                val feed = following(me).flatMap { owned(it) }.sortedByDescending { it.pubdate }
                val from = if (q.containsKey("offset")) feed.indexOfFirst { "${it.aid}" == q["offset"] } + 1 else ((maxOf(1L, n("page")) - 1) * 6).toInt()
                val items = feed.drop(from).take(6).map {
                    val archive = mapOf("aid" to "${it.aid}", "bvid" to bv(it.aid), "title" to it.title, "cover" to pic("v", it.aid), "duration_text" to time(it.duration),
                        "stat" to mapOf("play" to count(it.stat["view"]), "danmaku" to count(it.stat["danmaku"])))
                    mapOf("id_str" to "${it.aid}", "type" to "DYNAMIC_TYPE_AV", "modules" to mapOf("module_author" to owner(it.mid) + ("pub_ts" to it.pubdate),
                        "module_dynamic" to mapOf("major" to mapOf("type" to "MAJOR_TYPE_ARCHIVE", "archive" to archive))))
                }
                ok(mapOf("has_more" to (from + 6 < feed.size), "offset" to (items.lastOrNull()?.get("id_str") ?: ""), "items" to items))
            }

            // search
            "/main/hotword" -> mapOf("code" to 0, "list" to db.hot.mapIndexed { i, w -> mapOf("keyword" to w, "show_name" to w, "pos" to i + 1) })
            "/main/suggest" -> {
                val term = q["term"].orEmpty().trim()
                val words = (db.hot + db.videos.map { it.title } + db.series.map { it.title }).distinct().filter { term.isNotEmpty() && it.contains(term, true) }
                mapOf("code" to 0, "result" to mapOf("tag" to words.take(10).map { mapOf("value" to it, "term" to it, "name" to mark(it, listOf(term), "suggest_high_light"), "ref" to 0, "spid" to 0) }))
            }
            "/x/web-interface/search/type", "/x/web-interface/search/all/v2" -> search(path.contains("all"))

            // series
            "/pgc/view/web/season", "/pgc/view/web/season/user/status" -> (episode(n("ep_id"))?.first ?: db.series.firstOrNull { it.season_id == n("season_id") })?.let { se ->
                val status = mapOf("follow" to if (se.season_id in user(me)?.series.orEmpty()) 1 else 0, "pay" to 1, "progress" to progress(se))
                if (path.endsWith("status")) return ok2(status)
                val eps = se.episodes.map {
                    mapOf("id" to it.id, "aid" to it.aid, "bvid" to bv(it.aid), "cid" to it.cid, "title" to it.title, "long_title" to it.long_title,
                        "cover" to pic("e", it.id), "badge" to "", "duration" to it.duration, "pub_time" to it.pub_time)
                }
                ok2(mapOf("season_id" to se.season_id, "season_title" to se.title, "title" to se.title, "cover" to pic("s", se.season_id),
                    "evaluate" to se.evaluate, "episodes" to eps, "user_status" to status))
            } ?: NONE
            "/pgc/web/follow/add", "/pgc/web/follow/del" -> db.series.firstOrNull { it.season_id == n("season_id") }?.let {
                val add = path.endsWith("add")
                user(me)!!.series.run { remove(it.season_id); if (add) add(it.season_id) }
                val what = if (it.type == 1) "追番" else "追剧"
                ok2(mapOf("relation" to add, "status" to 0, "toast" to if (add) "${what}成功" else "已取消$what"))
            } ?: NONE
            "/x/space/bangumi/follow/list" -> {
                val u = user(n("vmid"))
                val list = db.series.filter { it.season_id in u?.series.orEmpty() && it.type.toLong() == n("type") }
                ok(mapOf("list" to list.page(pn, ps).map {
                    val p = if (u?.mid == me) progress(it) else null
                    seriesItem(it) + ("progress" to if (p == null) "尚未观看" else "看到第${p["last_ep_index"]}话")
                }, "pn" to pn, "ps" to ps, "total" to list.size))
            }
            "/pgc/season/index/result" -> {
                val list = db.series.filter { se ->
                    se.type.toLong() == n("season_type") && se.index.all { (k, value) -> q[k] == null || q[k] == "-1" || q[k] == value }
                }.sortedByDescending { if (q["order"] == "0") it.episodes.last().pub_time else if (q["order"] == "5") it.episodes[0].pub_time else it.follow }
                    .let { if (q["sort"] == "1") it.reversed() else it }
                val page = maxOf(1L, n("page"))
                val size = maxOf(1L, n("pagesize"))
                ok(mapOf("has_next" to if (page * size < list.size) 1 else 0, "num" to page, "size" to size, "total" to list.size, "list" to list.page(page, size).map(::seriesItem)))
            }
            "/pgc/web/timeline" -> mapOf("code" to 0, "message" to "success", "result" to (-n("before")..n("after")).map { i ->
                val day = LocalDate.now().plusDays(i)
                val eps = db.series.filter { it.week == day.dayOfWeek.value && (n("types") == 0L || it.type.toLong() == n("types")) }.map {
                    val e = it.episodes.last()
                    mapOf("episode_id" to e.id, "season_id" to it.season_id, "title" to it.title, "cover" to pic("s", it.season_id),
                        "pub_index" to "第${e.title}话", "pub_time" to it.time)
                }
                mapOf("date" to "${day.monthValue}-${day.dayOfMonth}", "is_today" to if (i == 0L) 1 else 0, "episodes" to eps)
            })
            "/pgc/page/bangumi", "/pgc/page/cinema/tab" ->
                ok(mapOf("modules" to listOf(mapOf("title" to if (path.endsWith("bangumi")) "番剧推荐" else "影视推荐", "items" to db.series.filter { (it.type == 1) == path.endsWith("bangumi") && n("page") <= 1 }.map(::seriesItem)))))

            // live
            "/room/v1/Area/getList" -> ok(db.live["areas"])
            "/room/v3/area/getRoomList", "/xlive/web-interface/v1/index/getList" -> (db.live["rooms"] as List<*>)
                .filter { n("page") <= 1 && (n("area_id") == 0L || (it as Map<*, *>)["area_id"] == n("area_id")) }.let { ok(mapOf("count" to it.size, "list" to it)) }
            "/room/v1/Room/playUrl" -> ok(mapOf("current_quality" to 4, "accept_quality" to listOf("4"),
                "durl" to listOf(mapOf("url" to "$base/media/live-${n("cid")}.flv", "length" to 0, "order" to 1))))
            "/xlive/web-room/v1/index/getDanmuInfo" -> ok(mapOf("token" to hex(32), "host_list" to listOf<Any>()))
            else -> file(path)
        }
    }

    private fun poll(key: String?): Any {
        val n = qrPolls[key] ?: return ok(mapOf("url" to "", "refresh_token" to "", "timestamp" to 0, "code" to 86038, "message" to "二维码已失效"))
        qrPolls[key!!] = n + 1
        // The first poll gives 86101 and the second 86090; the third signs in as db.me with no
        // scan at all, while the site waits for a phone to scan and confirm the code.
        if (n < 2) return ok(mapOf("url" to "", "refresh_token" to "", "timestamp" to 0, "code" to if (n == 0) 86101 else 86090,
            "message" to if (n == 0) "未扫码" else "二维码已扫码未确认"))
        qrPolls.remove(key)
        val sess = hex(32)
        val csrf = hex(32)
        sessions[sess] = Session(db.me, csrf)
        setCookies("15552000", "SESSDATA=$sess", "bili_jct=$csrf", "DedeUserID=${db.me}")
        return ok(mapOf("url" to "$base/crossDomain?DedeUserID=${db.me}&SESSDATA=$sess&bili_jct=$csrf", "refresh_token" to hex(32),
            "timestamp" to System.currentTimeMillis(), "code" to 0, "message" to ""))
    }

    private fun search(all: Boolean): Any {
        val words = q["keyword"].orEmpty().trim().lowercase().split(Regex("\\s+"))
        var found = db.videos.filter { v ->
            val text = "${v.title} ${v.desc} ${v.tname} ${user(v.mid)?.name}".lowercase()
            words[0].isNotEmpty() && words.all { it in text } && (q["search_type"] ?: "video") == "video"
        }
        when (q["order"]) {
            "click" -> found = found.sortedByDescending { it.stat["view"] }
            "dm" -> found = found.sortedByDescending { it.stat["danmaku"] }
            "stow" -> found = found.sortedByDescending { it.stat["favorite"] }
            "pubdate" -> found = found.sortedByDescending { it.pubdate }
        }
        val page = maxOf(1L, n("page"))
        val size = maxOf(1L, q["page_size"]?.toLongOrNull() ?: 20L)
        val result = found.page(page, size).map {
            mapOf("type" to "video", "aid" to it.aid, "bvid" to bv(it.aid), "title" to mark(it.title, words, "keyword"), "author" to user(it.mid)?.name,
                "mid" to it.mid, "pic" to pic("v", it.aid), "play" to it.stat["view"], "video_review" to it.stat["danmaku"], "duration" to time(it.duration),
                "pubdate" to it.pubdate)
        }
        if (all) return ok(mapOf("numResults" to found.size, "page" to page, "pagesize" to size, "result" to listOf(mapOf("result_type" to "video", "data" to result))))
        return ok(mapOf("page" to page, "pagesize" to size, "numResults" to found.size, "numPages" to (found.size + size - 1) / size, "result" to result))
    }

    private fun play(c: Clip): Map<String, Any?> {
        val accept = QN.keys.filter { me != 0L || it <= 32 }
        val quality = accept.firstOrNull { it <= n("qn") || n("qn") == 0L } ?: accept.last()
        val info = mapOf("quality" to quality, "timelength" to c.duration * 1000, "accept_description" to accept.map { QN[it]!!.second },
            "accept_quality" to accept, "video_codecid" to 7)
        if ((n("fnval") and 16L) == 0L) {
            val url = "$base/media/${c.cid}-$quality.flv"
            return info + mapOf("format" to "flv", "durl" to listOf(mapOf("order" to 1, "length" to c.duration * 1000, "size" to c.duration * 40000,
                "url" to url, "backup_url" to listOf("$url?b=1"))))
        }
        val video = accept.flatMap { q ->
            val h = QN[q]!!.first
            listOf(7 to "avc1.640032", 12 to "hev1.1.6.L120.90").map { (codec, codecs) -> track(c.cid, q, codec, codecs, h * 3000, h * 16 / 9, h) }
        }
        val audio = listOf(30280 to 192000, 30216 to 64000).map { (id, rate) -> track(c.cid, id, 0, "mp4a.40.2", rate, 0, 0) }
        return info + mapOf("format" to "dash", "dash" to mapOf("duration" to c.duration, "video" to video, "audio" to audio))
    }

    private fun track(cid: Long, id: Int, codec: Int, codecs: String, bandwidth: Int, w: Int, h: Int): Map<String, Any> {
        // The initialization and index ranges in segment_base are fixed for every track whatever
        // the served file holds, while the site gives the byte ranges of each real track.
        val url = "$base/media/$cid-$id-$codec.m4s"
        return mapOf("id" to id, "base_url" to url, "backup_url" to listOf("$url?b=1"), "bandwidth" to bandwidth, "mime_type" to if (w == 0) "audio/mp4" else "video/mp4",
            "codecs" to codecs, "width" to w, "height" to h, "frame_rate" to if (w == 0) "" else "30.000", "sar" to if (w == 0) "" else "1:1", "start_with_sap" to 1,
            "segment_base" to mapOf("initialization" to "0-927", "index_range" to "928-1571"), "codecid" to codec)
    }

    // Raw-deflated XML, one <d p="time,mode,size,color,sent,pool,user,id,weight"> per comment, spread over the clip.
    private fun danmaku(c: Clip?): Any? {
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i><chatid>${c?.cid ?: 0}</chatid>")
        val count = if (c == null) 0 else minOf(db.danmaku.size * 2L, maxOf(1L, c.duration / 10)).toInt()
        for (i in 0 until count) {
            val text = db.danmaku[((i + c!!.cid) % db.danmaku.size).toInt()].replace("&", "&amp;").replace("<", "&lt;")
            val mode = if (i % 6 == 5) 5 else if (i % 6 == 4) 4 else 1
            xml.append(String.format(Locale.ROOT, "<d p=\"%.3f,%d,25,%d,%d,0,%08x,%d,%d\">%s</d>", (i + 0.5) * c.duration / count, mode,
                listOf(16777215, 16777215, 16646914, 6737151)[i % 4], 1735000000L + i * 60, (c.cid * 31 + i) and 0xffffffffL, c.cid * 1000 + i, 5 + i % 5, text))
        }
        val out = ByteArrayOutputStream()
        DeflaterOutputStream(out, Deflater(Deflater.DEFAULT_COMPRESSION, true)).use { it.write(xml.append("</i>").toString().toByteArray()) }
        ex.responseHeaders.set("Content-Encoding", "deflate")
        return send(ex, 200, "text/xml; charset=utf-8", out.toByteArray())
    }

    // Pictures, subtitles and media bodies served by the server itself.
    private fun file(path: String): Any? {
        val name = path.substringAfterLast('/')
        val clip = clip(name.removeSuffix(".json").toLongOrNull() ?: -1)
        return when {
            path.startsWith("/pic/") || path.startsWith("/bfs/") -> {
                // Every picture is a plain 160×100 PNG of one colour taken from the name's hash,
                // while the site serves the uploaded image.
                val img = BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB)
                val rgb = Color.HSBtoRGB((name.hashCode() and 255) / 255f, 0.45f, 0.8f)
                for (x in 0 until 160) for (y in 0 until 100) img.setRGB(x, y, rgb)
                send(ex, 200, "image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
            }
            // The bytes depend only on the "-0.m4s" ending that audio tracks carry, so quality,
            // codec and cid change nothing, unlike the site, which serves each stream's own media.
            path.startsWith("/media/") -> send(ex, 200, "video/mp4", File("stubs/media/" + if (name.endsWith("-0.m4s")) "audio.mp4" else "video.mp4").readBytes())
            path.startsWith("/subtitle/") && clip != null ->
                mapOf("body" to listOf(mapOf("from" to 0.5, "to" to 4.0, "content" to clip.title), mapOf("from" to 4.5, "to" to 9.0, "content" to clip.part)))
            else -> send(ex, 404, JSON, gson.toJson(NONE).toByteArray())
        }
    }

    private fun setCookies(maxAge: String, vararg cookies: String) {
        for (c in cookies) ex.responseHeaders.add("Set-Cookie", "$c; Path=/; Max-Age=$maxAge" + if (c.startsWith("SESSDATA")) "; HttpOnly" else "")
    }

    fun pic(kind: String, id: Long) = "$base/pic/$kind$id.png"

    fun owner(mid: Long) = mapOf("mid" to mid, "name" to user(mid)?.name, "face" to pic("u", mid))

    fun userInfo(mid: Long) = user(mid)!!.let { mapOf("mid" to mid, "uname" to it.name, "name" to it.name, "face" to pic("u", mid), "sign" to it.sign) }

    fun vid(v: Video) = mapOf("aid" to v.aid, "bvid" to bv(v.aid), "cid" to v.pages[0].cid, "title" to v.title, "pic" to pic("v", v.aid), "desc" to v.desc,
        "duration" to v.duration, "pubdate" to v.pubdate, "tid" to v.tid, "tname" to v.tname, "owner" to owner(v.mid), "stat" to v.stat,
        "pages" to v.pages.mapIndexed { i, p -> mapOf("cid" to p.cid, "page" to i + 1, "part" to p.part, "duration" to p.duration) })

    fun folder(f: Folder) = mapOf("id" to f.id, "fid" to f.id / 100, "mid" to f.mid, "title" to f.title, "media_count" to f.medias.size,
        "cover" to if (f.medias.isEmpty()) pic("f", f.id) else pic("v", f.medias.last()))

    fun seriesItem(se: Season): Map<String, Any?> {
        val show = if (se.index["is_finish"] == "1") "全${se.episodes.size}话" else "更新至第${se.episodes.size}话"
        return mapOf("season_id" to se.season_id, "media_id" to se.media_id, "title" to se.title, "cover" to pic("s", se.season_id), "badge" to se.badge,
            "index_show" to show, "order" to count(se.follow) + "追番", "evaluate" to se.evaluate, "new_ep" to mapOf("id" to se.episodes.last().id, "index_show" to show))
    }

    fun historyItem(h: Hist): Map<String, Any?> {
        val (se, e) = episode(h.ep) ?: (null to null)
        val v = db.videos.firstOrNull { it.aid == h.aid }
        val page = v?.pages?.indexOfFirst { it.cid == h.cid } ?: 0
        return mapOf("title" to (se?.title ?: v!!.title), "long_title" to (e?.long_title ?: v!!.pages.getOrNull(page)?.part), "cover" to if (e != null) pic("e", e.id) else pic("v", h.aid),
            "history" to mapOf("oid" to (e?.aid ?: h.aid), "epid" to h.ep, "bvid" to bv(e?.aid ?: h.aid), "cid" to (e?.cid ?: h.cid), "page" to page + 1, "business" to if (e != null) "pgc" else "archive"),
            "duration" to (v?.duration ?: (e!!.duration / 1000)), "progress" to h.progress, "author_name" to user(v?.mid ?: 0)?.name.orEmpty(), "author_mid" to (v?.mid ?: 0),
            "view_at" to h.view_at, "badge" to when (se?.type) { null -> ""; 1 -> "番剧"; else -> "电影" }, "kid" to (se?.season_id ?: 0))
    }

    fun progress(se: Season) = history(me).firstNotNullOfOrNull { h ->
        episode(h.ep)?.takeIf { it.first == se }?.let { mapOf("last_ep_id" to it.second.id, "last_ep_index" to it.second.title, "last_time" to h.progress) }
    }

    // ---- data lookups

    private fun user(mid: Long) = db.users.firstOrNull { it.mid == mid }

    private fun following(mid: Long) = user(mid)?.following.orEmpty()

    private fun followers(mid: Long) = db.users.filter { mid in it.following }.map { it.mid }

    private fun owned(mid: Long) = db.videos.filter { it.mid == mid }.sortedByDescending { it.pubdate }

    private fun folders(mid: Long) = db.folders.filter { it.mid == mid }

    private fun related(v: Video) = (db.videos.filter { it.tid == v.tid && it != v } + db.videos.filter { it.tid != v.tid }).take(8)

    private fun episode(id: Long) = db.series.firstNotNullOfOrNull { se -> se.episodes.firstOrNull { it.id == id }?.let { se to it } }

    private fun history(mid: Long) = db.history["$mid"].orEmpty().sortedByDescending { it.view_at }

    // A playable part: a page of a video or an episode of a series (durations in seconds).
    private fun clip(cid: Long): Clip? {
        for (v in db.videos) for (p in v.pages) if (p.cid == cid) return Clip(v.aid, cid, v.title, p.part, p.duration, 0)
        for (se in db.series) for (e in se.episodes) if (e.cid == cid) return Clip(e.aid, cid, se.title, e.long_title, e.duration / 1000, e.id)
        return null
    }

    private fun hex(n: Int) = (1..n).joinToString("") { Integer.toHexString(random.nextInt(16)) }

    class Data(val me: Long, val wbi: List<String>, val users: List<User>, val videos: List<Video>, val series: List<Season>, val folders: List<Folder>,
        val history: MutableMap<String, MutableList<Hist>>, val toview: Map<String, List<Long>>, val hot: List<String>, val danmaku: List<String>,
        val zone: Map<String, String>, val live: Map<String, Any>)

    class User(val mid: Long, val name: String, val sign: String, val level: Int, val following: MutableList<Long>, val series: MutableList<Long>)

    class Video(val aid: Long, val title: String, val desc: String, val mid: Long, val tid: Long, val tname: String, val pubdate: Long, val duration: Long,
        val stat: Map<String, Long>, val pages: List<Page>, val interaction: Map<String, Any>?)

    class Page(val cid: Long, val part: String, val duration: Long)

    class Season(val season_id: Long, val media_id: Long, val type: Int, val badge: String, val title: String, val evaluate: String, val follow: Long,
        val week: Int, val time: String, val index: Map<String, String>, val episodes: List<Episode>)

    class Episode(val id: Long, val aid: Long, val cid: Long, val title: String, val long_title: String, val duration: Long, val pub_time: Long)

    class Folder(val id: Long, val mid: Long, val title: String, val medias: MutableList<Long>)

    // One history entry: an episode (ep) or a video part (aid, cid); progress in seconds, -1 when finished.
    class Hist(val aid: Long, val cid: Long, val ep: Long, val progress: Long, val view_at: Long)

    class Clip(val aid: Long, val cid: Long, val title: String, val part: String, val duration: Long, val ep: Long)

    companion object {
        private const val JSON = "application/json; charset=utf-8"
        private val gson = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        private val NONE = err(-404, "啥都木有")
        private val QN = linkedMapOf(80 to (1080 to "1080P 高清"), 64 to (720 to "720P 高清"), 32 to (480 to "480P 清晰"), 16 to (360 to "360P 流畅"))
        private val LOGIN = setOf("/login/exit/v2", "/x/member/web/account", "/x/web-interface/nav/stat", "/x/v2/history/toview", "/x/web-interface/archive/has/like",
            "/x/web-interface/archive/coins", "/x/v2/fav/video/favoured", "/x/relation", "/x/web-interface/history/cursor",
            "/dynamic_svr/v1/dynamic_svr/w_dyn_uplist", "/x/polymer/web-dynamic/v1/feed/all")
        private val CSRF = setOf("/x/web-interface/archive/like", "/x/web-interface/coin/add", "/x/web-interface/archive/like/triple",
            "/x/v3/fav/resource/deal", "/x/relation/modify", "/pgc/web/follow/add", "/pgc/web/follow/del")

        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): SiteServer =
            SiteServer(port, gson.fromJson(File(System.getProperty("site.data", "stubs/site-data.json")).readText(), Data::class.java))

        @JvmStatic
        fun main(args: Array<String>) = println(start(args.firstOrNull()?.toInt() ?: 0).baseUrl)

        fun bv(aid: Long): String {
            val alphabet = "FcwAPNKTMug3GV5Lj7EJnHpWsx4tb8haYeviqBz6rkCy12mUSDQX9RdoZf"
            val b = "BV1000000000".toCharArray()
            var t = ((1L shl 51) or aid) xor 23442827791579L
            var i = 11
            while (t > 0) { b[i--] = alphabet[(t % 58).toInt()]; t /= 58 }
            b[3] = b[9].also { b[9] = b[3] }
            b[4] = b[7].also { b[7] = b[4] }
            return String(b)
        }

        private fun ok(data: Any?) = mapOf("code" to 0, "message" to "0", "ttl" to 1, "data" to data)
        private fun ok2(result: Any?) = mapOf("code" to 0, "message" to "success", "result" to result)
        private fun err(code: Int, message: String) = mapOf("code" to code, "message" to message, "ttl" to 1)
        private fun now() = System.currentTimeMillis() / 1000
        private fun <T> List<T>.page(pn: Long, ps: Long) = if (ps <= 0) (if (pn == 1L) this else listOf()) else drop(((pn - 1) * ps).toInt()).take(ps.toInt())
        private fun count(n: Long?) = if (n!! >= 10000) String.format(Locale.ROOT, "%.1f万", n / 10000.0) else "$n"
        private fun time(s: Long) = if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)

        private fun mark(text: String, words: List<String>, cls: String) = words.filter { it.isNotEmpty() }.fold(text) { t, w ->
            val i = t.indexOf(w, ignoreCase = true)
            if (i < 0) t else t.substring(0, i) + "<em class=\"$cls\">" + t.substring(i, i + w.length) + "</em>" + t.substring(i + w.length)
        }

        private fun form(s: String?) = s.orEmpty().split("&").filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        private fun cookie(ex: HttpExchange, name: String) = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

        private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray): Any? {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
            return null
        }
    }
}
