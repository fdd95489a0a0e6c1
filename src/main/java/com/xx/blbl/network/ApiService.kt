/*
 * Declares the app's HTTP requests for Retrofit, one method per request. Each method returns a
 * Call that does nothing until the caller executes or enqueues it. The answer type names the
 * envelope to unwrap: BaseResponse, Base2Response, BaseBaseResponse, a bare wrapper, plain String,
 * or the protobuf Dm.DmSegMobileReply. Several requests come in two forms, one with named @Query
 * values and a Wbi form taking a map. Nullable @Query and @Field values are left out when null,
 * which lets callers choose between aid and bvid.
 */
package com.xx.blbl.network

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
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.WatchingTotalNumberModel
import com.xx.blbl.model.proto.Dm
import com.xx.blbl.model.search.SearchAllResponseData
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

import okhttp3.FormBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Paths are relative to NetworkManager.baseUrl; calls to other hosts pass an absolute @Url.
 * WBI-signed maps come already percent-encoded from WbiGenerator, so they go out as signed.
 */
interface ApiService {
    /**
     * getAnimations and getCinema differ only in path; both send page and follow_uid and answer a
     * GetLaneWrapper.
     */
    @GET("pgc/page/bangumi")
    fun getAnimations(@Query("page") page: Int, @Query("follow_uid") uid: Long): Call<BaseResponse<GetLaneWrapper>>

    @GET("pgc/page/cinema/tab")
    fun getCinema(@Query("page") page: Int, @Query("follow_uid") uid: Long): Call<BaseResponse<GetLaneWrapper>>

    /**
     * followSeries and cancelFollowSeries post a FormBody that the caller fills, and they read
     * Base2Response rather than BaseResponse.
     */
    @POST("pgc/web/follow/del")
    fun cancelFollowSeries(@Body body: FormBody): Call<Base2Response<FollowSeriesResult>>

    /**
     * Pass whichever of season_id and ep_id is known; the null one is dropped, while ts is always
     * sent.
     */
    @GET("pgc/view/web/season/user/status")
    fun checkSeriesUserStat(
        @Query("season_id") seasonId: Long?,
        @Query("ep_id") epId: Long?,
        @Query("ts") ts: Long
    ): Call<Base2Response<CheckUserSeriesResult>>

    /**
     * The outer envelope wraps SignInResultModel, whose own code gives the sign-in state;
     * qrcode_key is the key from getSignInQrCode.
     */
    @GET
    fun checkSignInResult(@Url url: String, @Query("qrcode_key") qrcodeKey: String): Call<BaseResponse<SignInResultModel>>

    /**
     * fid is sent as text, so the caller converts the user id.
     */
    @GET("x/relation")
    fun checkUserRelation(@Query("fid") upId: String): Call<BaseResponse<CheckRelationModel>>

    /**
     * All form fields come from the caller's FormBody; nothing is added here.
     */
    @POST("x/v3/fav/resource/deal")
    fun collection(@Body body: FormBody): Call<BaseResponse<CollectionResultModel>>

    @POST("pgc/web/follow/add")
    fun followSeries(@Body body: FormBody): Call<Base2Response<FollowSeriesResult>>

    /**
     * A null offset is dropped from the query; page is always sent.
     */
    @GET("x/polymer/web-dynamic/v1/feed/all")
    fun getAllDynamic(@Query("offset") timeOffset: Long?, @Query("page") page: Int): Call<BaseResponse<AllDynamicResponse>>

    /**
     * Each map entry becomes one query pair that Retrofit percent-encodes, unlike the encoded =
     * true maps of the Wbi calls.
     */
    @GET("pgc/season/index/result")
    fun getAllSeries(@QueryMap params: Map<String, String>): Call<BaseResponse<GetAllSeriesWrapper>>

    /**
     * All four values travel in the query string, so this POST carries an empty body; hexsign is
     * computed by the caller.
     */
    @POST("bapis/bilibili.api.ticket.v1.Ticket/GenWebTicket")
    fun getBiliTicket(
        @Query("key_id") key_id: String,
        @Query("hexsign") signature: String,
        @Query("context[ts]") timeStamp: Long,
        @Query("csrf") csrf: String
    ): Call<BaseResponse<GetBiliTicketWrapper>>

    /**
     * Answered as plain String, like getDanmaku and getMainPage, so the caller parses the text
     * itself.
     */
    @GET
    fun getCaptcha(@Url url: String, @Query("source") source: String): Call<String>

    /**
     * The cid is sent under the name oid.
     */
    @GET("x/v1/dm/list.so")
    fun getDanmaku(@Query("oid") cid: Long): Call<String>

    @GET("x/v3/fav/folder/info")
    fun getFavoriteDetail(@Query("media_id") mediaListId: Long): Call<BaseResponse<FolderDetailModel>>

    /**
     * Every parameter is non-null, so all seven always appear; pn and ps page the folder given as
     * media_id.
     */
    @GET("x/v3/fav/resource/list")
    fun getFavoriteFolderDetail(
        @Query("media_id") id: Long,
        @Query("pn") pageNum: Int,
        @Query("ps") pageSize: Int,
        @Query("order") order: String,
        @Query("tid") tid: Int,
        @Query("platform") platform: String,
        @Query("jsonp") jsonp: String
    ): Call<BaseResponse<FavoriteFolderDetailWrapper>>

    /**
     * up_mid names the owner whose created folders are listed; type is sent as given.
     */
    @GET("x/v3/fav/folder/created/list-all")
    fun getFavoritesFolder(@Query("up_mid") uid: Long, @Query("type") type: Int): Call<BaseResponse<FavoriteFoldersWrapper>>

    /**
     * getFollower and getFollowing share vmid as text, pn and ps paging, and the
     * GetFollowUserWrapper answer.
     */
    @GET("x/relation/followers")
    fun getFollower(@Query("vmid") uid: String, @Query("pn") page: Int, @Query("ps") pageSize: Int): Call<BaseResponse<GetFollowUserWrapper>>

    /**
     * The caller supplies the full address; teenagers_mode is always sent.
     */
    @GET
    fun getUserFollowing(@Url url: String, @Query("teenagers_mode") teenagersMode: Int): Call<BaseResponse<FollowingResponse>>

    @GET("x/relation/followings")
    fun getFollowing(@Query("vmid") uid: String, @Query("pn") page: Int, @Query("ps") pageSize: Int): Call<BaseResponse<GetFollowUserWrapper>>

    /**
     * max and view_at share names with HistoryCursorModel's fields, and both are always sent.
     */
    @GET("x/web-interface/history/cursor")
    fun getHistory(@Query("max") max: Long, @Query("view_at") viewAt: Int): Call<BaseResponse<HistoryListResponse>>

    /**
     * pn and ps page the popular list, and its entries parse as VideoModel.
     */
    @GET("x/web-interface/popular")
    fun getHotList(@Query("pn") page: Int, @Query("ps") pageSize: Int): Call<BaseResponse<ListDataModel<VideoModel>>>

    /**
     * Pass aid or bvid. graph_version travels as text even though InteractionInfoModel holds it as
     * a Long. edge_id takes an edge id such as InteractionChoiceModel.id.
     */
    @GET("x/stein/edgeinfo_v2")
    fun getInteractionVideoInfo(
        @Query("aid") avid: Long?,
        @Query("bvid") bvid: String?,
        @Query("graph_version") graphVersion: String,
        @Query("edge_id") edgeId: Long
    ): Call<BaseResponse<InteractionModel>>

    /**
     * Takes no parameters; the answer comes wrapped as LaterWatchWrapper.
     */
    @GET("x/v2/history/toview")
    fun getLaterWatch(): Call<BaseResponse<LaterWatchWrapper>>

    @GET
    fun getLiveArea(@Url url: String): Call<BaseResponse<List<LiveAreaCategoryParent>>>

    @GET
    fun getLiveCategoryDetailList(
        @Url url: String,
        @Query("platform") platform: String,
        @Query("parent_area_id") parentId: Long,
        @Query("area_id") id: Long,
        @Query("page") page: Int
    ): Call<BaseResponse<LiveCategoryDetailListWrapper>>

    @GET("xlive/web-room/v1/index/getDanmuInfo")
    fun getLiveChatRoomUrlWithWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<ChatRoomWrapper>>

    @GET
    fun getLiveList(@Url url: String, @Query("platform") platform: String): Call<BaseResponse<LiveListWrapper>>

    /**
     * The room id is sent under the name cid.
     */
    @GET
    fun getLivePlayInfo(
        @Url url: String,
        @Query("cid") roomId: Long,
        @Query("platform") platform: String,
        @Query("quality") quality: Int
    ): Call<BaseResponse<LivePlayUrlDataModel>>

    @GET
    fun getMainPage(@Url url: String): Call<String>

    /**
     * All six values are non-null and always sent; ps and pn page the list of the user vmid.
     */
    @GET("x/space/bangumi/follow/list")
    fun getMyFollowingSeries(
        @Query("type") type: Int,
        @Query("follow_status") followStatus: Int,
        @Query("ps") pageSize: Int,
        @Query("pn") page: Int,
        @Query("vmid") uid: Long,
        @Query("ts") ts: Long
    ): Call<BaseResponse<MyFollowingResponseWrapper>>

    /**
     * getPlayerInfo and getPlayerInfoWbi ask for the same PlayerInfoDataWrapper, one with aid or
     * bvid plus cid, the other with a map.
     */
    @GET("x/player/v2")
    fun getPlayerInfo(@Query("aid") aid: Long?, @Query("bvid") bvid: String?, @Query("cid") cid: Long): Call<BaseResponse<PlayerInfoDataWrapper>>

    @GET("x/player/wbi/v2")
    fun getPlayerInfoWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<PlayerInfoDataWrapper>>

    @GET
    fun getSignInQrCode(@Url url: String): Call<BaseResponse<ScanQrModel>>

    @GET("x/web-interface/ranking/v2")
    fun getRanking(@Query("rid") rid: Int, @Query("type") type: String): Call<BaseResponse<ListDataModel<VideoModel>>>

    /**
     * The page number travels as fresh_idx; every value is non-null and always sent.
     */
    @GET("x/web-interface/index/top/feed/rcmd")
    fun getRecommendList(
        @Query("fresh_idx") page: Int,
        @Query("brush") brush: Int,
        @Query("feed_version") version: String,
        @Query("fresh_idx_1h") page1h: Int,
        @Query("fresh_type") freshType: Int
    ): Call<BaseResponse<RecommendListDataModel<VideoModel>>>

    /**
     * Pass aid or bvid; the answer data is the related list itself.
     */
    @GET("x/web-interface/archive/related")
    fun getRelated(@Query("aid") aid: Long?, @Query("bvid") bvid: String?): Call<BaseResponse<List<VideoModel>>>

    /**
     * The answer is a bare HotWordWrapper with no BaseResponse envelope, as with getSeriesTimeLine
     * and getSubtitle.
     */
    @GET
    fun retrieveHotWordForSearch(@Url url: String): Call<HotWordWrapper>

    /**
     * Answered in Base2Response, unlike the other search calls.
     */
    @GET
    fun getSearchSuggest(@Url url: String, @Query("term") term: String, @Query("main_ver") mainVer: String): Call<Base2Response<SearchSuggestWrapper>>

    /**
     * types, before and after are always sent.
     */
    @GET("pgc/web/timeline")
    fun getSeriesTimeLine(@Query("types") types: Int, @Query("before") before: Int, @Query("after") after: Int): Call<GetTimeLineWrapper>

    @GET
    fun getSubtitle(@Url url: String): Call<SubtitleResponse>

    @GET("x/web-interface/nav")
    fun getUserDetailInfo(): Call<BaseResponse<UserDetailInfoModel>>

    /**
     * mid is sent as text, and pn and ps page the results.
     */
    @GET("x/series/recArchivesByKeywords")
    fun getUserDynamic(@Query("mid") userId: String, @Query("pn") page: Int, @Query("ps") limit: Int): Call<BaseResponse<UserDynamicResponse>>

    @GET("x/member/web/account")
    fun getUserInfo(): Call<BaseResponse<UserInfoModel>>

    @GET("x/space/wbi/acc/info")
    fun getUserSpace(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<UserSpaceInfo>>

    @GET("x/web-interface/nav/stat")
    fun getUserStat(): Call<BaseResponse<UserStatModel>>

    /**
     * Danmaku segment as protobuf: oid carries the cid, pid the aid, and segment_index picks the
     * segment.
     */
    @GET("x/v2/dm/web/seg.so")
    fun getVideoComment(
        @Query("type") type: Int,
        @Query("oid") cid: Long,
        @Query("pid") aid: Long,
        @Query("segment_index") segmentIndex: Int
    ): Call<Dm.DmSegMobileReply>

    /**
     * Wbi form of getVideoComment, with the same protobuf answer.
     */
    @GET("x/v2/dm/wbi/web/seg.so")
    fun getVideoCommentWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<Dm.DmSegMobileReply>

    @GET("x/web-interface/wbi/view/detail")
    fun getVideoDetailWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<VideoDetailModel>>

    /**
     * Pass season_id or ep_id; the answer comes in Base2Response.
     */
    @GET("pgc/view/web/season")
    fun getVideoEpisodes(@Query("season_id") id: Long?, @Query("ep_id") epId: Long?): Call<Base2Response<EpisodesDetailModel>>

    /**
     * Pass avid or bvid; a null auto_play is dropped too. As PlayInfoModel notes, fnval decides
     * whether dash tracks or durl segments come back.
     */
    @GET("x/player/playurl")
    fun getVideoPlayInfo(
        @Query("avid") avid: Long?,
        @Query("bvid") bvid: String?,
        @Query("cid") cid: Long,
        @Query("qn") qn: Int,
        @Query("fnval") fnval: Int,
        @Query("fourk") fourk: Int,
        @Query("try_look") try_look: Int,
        @Query("auto_play") auto_play: Int?
    ): Call<BaseResponse<PlayInfoModel>>

    @GET("x/player/wbi/playurl")
    fun getVideoPlayInfoWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<PlayInfoModel>>

    /**
     * Series form of getVideoPlayInfo: all four ids may be null and are dropped when null, and the
     * answer uses Base2Response.
     */
    @GET("pgc/player/web/playurl")
    fun getVideoPlayPgcInfo(
        @Query("avid") aid: Long?,
        @Query("bvid") bvid: String?,
        @Query("ep_id") epId: Long?,
        @Query("cid") cid: Long?,
        @Query("qn") qn: Int,
        @Query("fnval") fnval: Int,
        @Query("fourk") fourk: Int,
        @Query("try_look") try_look: Int,
        @Query("auto_play") auto_play: Int?,
        @Query("high_code_type") high_code_type: String,
        @Query("is_finish") is_finish: Int
    ): Call<Base2Response<PlayInfoModel>>

    /**
     * Pass aid or bvid; the answer data is the list of VideoPvModel pages.
     */
    @GET("x/player/pagelist")
    fun getVideoPv(@Query("aid") avid: Long?, @Query("bvid") bvid: String?): Call<BaseResponse<List<VideoPvModel>>>

    /**
     * offset is sent as text, and page_size sets how many items come back.
     */
    @GET("x/web-interface/web/channel/featured/list")
    fun getVideoByNewChannel(
        @Query("channel_id") channelId: Long,
        @Query("filter_type") filterType: Int,
        @Query("offset") offset: String,
        @Query("page_size") pageSize: Int
    ): Call<BaseResponse<GetVideoByChannelWrapper>>

    /**
     * cid is sent as text here; a null aid or cid is dropped, while privacy is always sent.
     */
    @GET("x/player/online/total")
    fun watchingTotalNumber(@Query("aid") aid: Long?, @Query("cid") cid: String?, @Query("privacy") privacy: Long): Call<BaseResponse<WatchingTotalNumberModel>>

    @GET("x/web-interface/zone")
    fun getZoneInfo(): Call<BaseResponse<ZoneModel>>

    /**
     * Form fields follow the same rule as queries: a null aid or bvid is left out, so pass one of
     * them.
     */
    @FormUrlEncoded
    @POST("x/web-interface/coin/add")
    fun giveCoin(
        @Field("aid") avid: Long?,
        @Field("bvid") bvId: String?,
        @Field("multiply") num: Int,
        @Field("select_like") selectLike: Int,
        @Field("csrf") csrf: String
    ): Call<BaseResponse<GiveCoinResultModel>>

    /**
     * The aid query takes text rather than a number.
     */
    @GET("x/v2/fav/video/favoured")
    fun hasCollection(@Query("aid") bvIdOrAid: String): Call<BaseResponse<CheckFavoriteModel>>

    @GET("x/web-interface/archive/coins")
    fun hasGiveCoin(@Query("aid") aid: Long?, @Query("bvid") bvId: String?): Call<BaseResponse<CheckGiveCoinModel>>

    /**
     * The answer data is a bare Int.
     */
    @GET("x/web-interface/archive/has/like")
    fun hasLike(@Query("aid") aid: Long?, @Query("bvid") bvId: String?): Call<BaseResponse<Int>>

    /**
     * Pass aid or bvid; like is an Int field, sent as given.
     */
    @FormUrlEncoded
    @POST("x/web-interface/archive/like")
    fun like(
        @Field("aid") avid: Long?,
        @Field("bvid") bvId: String?,
        @Field("like") like: Int,
        @Field("csrf") csrf: String
    ): Call<BaseResponse<Int>>

    /**
     * Heartbeat fields come from the caller's FormBody, and the answer data is a String.
     */
    @POST("x/click-interface/web/heartbeat")
    fun playVideoHeartbeat(@Body body: FormBody): Call<BaseResponse<String>>

    /**
     * searchAll and searchAllWbi answer the same SearchAllResponseData, one plain and one signed.
     */
    @GET("x/web-interface/search/all/v2")
    fun searchAll(
        @Query("keyword") keyword: String,
        @Query("platform") platform: String,
        @Query("highlight") highlight: Int,
        @Query("page_size") pageSize: Int,
        @Query("page") page: Int
    ): Call<BaseResponse<SearchAllResponseData>>

    @GET("x/web-interface/wbi/search/all/v2")
    fun searchAllWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<SearchAllResponseData>>

    /**
     * search_type takes a SearchType value such as "video"; all nine values are non-null and
     * always sent.
     */
    @GET("x/web-interface/search/type")
    fun searchByType(
        @Query("search_type") searchType: String,
        @Query("keyword") keyword: String,
        @Query("order") order: String,
        @Query("duration") duration: Int,
        @Query("tids") tids: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("platform") platform: String,
        @Query("highlight") highlight: Int
    ): Call<BaseResponse<SearchResponseWrapper>>

    @GET("x/web-interface/wbi/search/type")
    fun searchByTypeWbi(@QueryMap(encoded = true) params: Map<String, String>): Call<BaseResponse<SearchResponseWrapper>>

    /**
     * Takes any RequestBody, so its content type is whatever the caller built.
     */
    @POST
    fun signOut(@Url url: String, @Body body: RequestBody): Call<BaseResponse<SignOutModel>>

    /**
     * Pass aid or bvid; one call answers the like, coin and fav flags together.
     */
    @FormUrlEncoded
    @POST("x/web-interface/archive/like/triple")
    fun tripleAction(@Field("aid") avid: Long?, @Field("bvid") bvid: String?, @Field("csrf") csrf: String): Call<BaseResponse<TripleActionResultModel>>

    /**
     * The answer is a BaseBaseResponse with no typed data.
     */
    @POST("x/relation/modify")
    fun userRelationModify(@Body body: FormBody): Call<BaseBaseResponse>
}
