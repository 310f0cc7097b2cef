/*
 * Declares the Retrofit HTTP API for live shows: opening, viewing and closing a show, comments and
 * gifts, recommendation feeds, share statistics, co-host connection requests, PK matches and
 * profile lookups. Retrofit builds each request from the annotations. @Field values become a
 * form-encoded body, @Query values join the URL, and a null value for either is left out. Each
 * call returns an RxJava Observable of the framework Result wrapper around a typed payload, or Any
 * where no payload type is declared. No request is sent until that Observable is subscribed.
 */
package com.brimetia.live.liveshow.data.live.service

import com.brimetia.live.liveshow.data.live.result.CommentResult
import com.brimetia.live.liveshow.data.live.result.LiveConnectAcceptResult
import com.brimetia.live.liveshow.data.live.result.LiveConnectRequestCheckResult
import com.brimetia.live.liveshow.data.live.result.LiveConnectRequestResult
import com.brimetia.live.liveshow.data.live.result.LiveSeatResult
import com.brimetia.live.liveshow.data.live.result.LiveShowListResult
import com.brimetia.live.liveshow.data.live.result.LiveShowNextListResult
import com.brimetia.live.liveshow.data.live.result.LiveShowPkWarResult
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.data.live.result.LiveShowShakeResult
import com.brimetia.live.liveshow.data.live.result.LiveShowViewerResult
import com.brimetia.live.liveshow.data.live.result.RecommendOtherResult
import com.brimetia.live.liveshow.data.live.result.SendGiftResult
import com.brimetia.live.liveshow.data.live.result.SummaryDataResult
import com.brimetia.live.liveshow.data.live.result.UserProfileInfoResult
import com.brimetia.live.liveshow.data.match.result.LiveReserveResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import quavarix.android.framework.data.user.model.LiveRecommendModel
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result

interface LiveShowService {

    /**
     * Ends the show identified by liveShowId. The response carries the closing summary wrapped in
     * SummaryDataResult.
     */
    @FormUrlEncoded
    @POST("/live/close")
    fun liveClose(
        @Field("liveShowId")
        liveShowId: String
    ):
            Observable<Result<SummaryDataResult>>


    /**
     * Enters a show as a viewer. If recommendId and onlyReturnView are left at their null
     * defaults, the form holds only liveShowId, e.g. liveShowId=42.
     */
    @FormUrlEncoded
    @POST("/live/view/v3")
    fun liveView(
        @Field("liveShowId") liveShowId: String,
        @Field("recommendId") recommendId: String? = null,//推荐id
        @Field("onlyReturnView") onlyReturnView: Boolean? = null
    ): Observable<Result<LiveShowResult>>

    /**
     * Parameterless GET whose payload is declared as Any, so only the Result wrapper is typed.
     */
    @GET("/live/check")
    fun liveCheck(): Observable<Result<Any>>

    /**
     * 开启直播
     */
    @FormUrlEncoded
    @POST("/live/open/v3")
    fun liveOpen(
        @Field("title") title: String? = null,
        @Field("imageId") imageId: String? = null

    ): Observable<Result<LiveShowResult>>

    /**
     * Null query values are dropped, so with both liveShowId and recommendId null the request is
     * just /live/info/v3 with no query string.
     */
    @GET("/live/info/v3")
    fun liveInfo(
        @Query("liveShowId") liveShowId: String?,
        @Query("recommendId") recommendId: String? = null
    ): Observable<Result<LiveShowResult>>


    @POST("/live/reserve")
    fun liveReserve(): Observable<Result<LiveReserveResult>>

    /**
     * 发送聊聊
     */
    @FormUrlEncoded
    @POST("/live/comment")
    fun liveComment(
        @Field("liveShowId") liveShowId: String,
        @Field("message") message: String,
        @Field("isBarrage") isBarrage: Boolean
    ): Observable<Result<CommentResult>>

    /**
     * 发送礼物
     */
    @FormUrlEncoded
    @POST("/live/gift")
    fun liveGift(
        @Field("liveShowId") liveShowId: String,
        @Field("giftId") giftId: String,
        @Field("rushId") rushId: Int? = null,
        @Field("rush") rush: Boolean = false
    ): Observable<Result<SendGiftResult>>

    @GET("/recommend/other")
    fun recommendOther(): Observable<Result<RecommendOtherResult>>

    /**
     * Each element of ids is sent as its own viewed[] field, so [a, b] becomes
     * viewed[]=a&viewed[]=b, and an empty list sends no viewed[] field. A null source or data is
     * omitted.
     */
    @FormUrlEncoded
    @POST("/recommend/live/next")
    fun recommendNextLive(
        @Field("viewed[]") ids: MutableList<String>,
        @Field("source") source: String?,
        @Field("data") data: String?
    ): Observable<Result<LiveShowNextListResult>>

    /**
     * A null cursor is left out of the body, while count is always sent and defaults to 30.
     */
    @FormUrlEncoded
    @POST("/recommend/live")
    fun recommendLive(
        @Field("cursor") cursor: String?,
        @Field("count") count: Int = 30
    ): Observable<Result<LiveShowListResult>>

    /**
     * Same cursor and count fields as recommendLive, plus Double coordinates sent as their string
     * form, e.g. latitude=25.03.
     */
    @FormUrlEncoded
    @POST("/recommend/nearby")
    fun recommendNearby(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("cursor") cursor: String?,
        @Field("count") count: Int = 30
    ): Observable<Result<LiveShowListResult>>

    /**
     * Same cursor and count rules as recommendLive, with count defaulting to 30.
     */
    @FormUrlEncoded
    @POST("/recommend/newbie")
    fun recommendNewBie(
        @Field("cursor") cursor: String?,
        @Field("count") count: Int = 30
    ): Observable<Result<LiveShowListResult>>

    /**
     * Every field is nullable, and any null one is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/live/share/stat")
    fun liveShareSummary(
        @Field("userId") userId: String?,
        @Field("liveShowId") liveShowId: String?,
        @Field("channel") channel: String?
    ): Observable<Result<Any>>


    /**
     * Takes the same user and show fields as liveShareSummary but has no channel.
     */
    @FormUrlEncoded
    @POST("/live/share")
    fun liveShare(
        @Field("userId") userId: String?,
        @Field("liveShowId") liveShowId: String?
    ): Observable<Result<Any>>

    /**
     * The Kotlin parameter userIdBy is sent under the form name shareby. Unlike the other share
     * calls, userId is non-null here, so it is always present.
     */
    @FormUrlEncoded
    @POST("/live/share/stat/click")
    fun webLiveShareSummary(
        @Field("userId") userId: String,
        @Field("liveShowId") liveShowId: String?,
        @Field("shareby") userIdBy: String?,
        @Field("channel") channel: String?
    ): Observable<Result<Any>>


    /**
     * 删除live画面
     */
    @FormUrlEncoded
    @POST("/live/view/leave")
    fun liveViewLeave(
        @Field("liveShowId") liveShowId: String
    ): Observable<Result<Any>>

    /**
     * 邀請連線
     */
    @FormUrlEncoded
    @POST("/live/connect/request")
    fun liveConnectRequest(
        @Field("liveShowId") liveShowId: String?
    ): Observable<Result<LiveConnectRequestResult>>

    /**
     * 取消邀請連線
     */
    @FormUrlEncoded
    @POST("/live/connect/request/cancel")
    fun liveConnectRequestCancel(
        @Field("liveShowId") liveShowId: String?
    ): Observable<Result<Any>>

    /**
     * 查看連線邀請狀態
     */
    @GET("/live/connect/request/check")
    fun liveConnectRequestCheck(
        @Query("liveShowId") liveShowId: String
    ): Observable<Result<LiveConnectRequestCheckResult>>

    /**
     * 提交離開 accompany-live
     */
    @FormUrlEncoded
    @POST("/live/connect/request/close")
    fun liveConnectRequestClose(
        @Field("liveShowId") liveShowId: String?,
        @Field("close") close: Boolean?
    ): Observable<Result<Any>>

    /**
     * 獲取請求列表
     */
    @GET("/live/connect/request/list")
    fun liveConnectRequestList(
        @Query("liveShowId") liveShowId: String?
    ): Observable<Result<LiveShowViewerResult>>

    /**
     * 連麥請求 accompany-live 主動推流
     */
    @FormUrlEncoded
    @POST("/live/connect/accompany/start-push")
    fun connectStartPublish(
        @Field("liveShowId") liveShowId: String?,
        @Field("accompanyLiveId") accompanyLiveId: String?
    ): Observable<Result<Any>>


    /**
     * Both ids are nullable, and each is omitted from the form when null.
     */
    @FormUrlEncoded
    @POST("/live/connect/close")
    fun liveConnClose(
        @Field("liveShowId") liveShowId: String?,
        @Field("accompanyLiveShowId") accompanyLiveShowId: String?
    ): Observable<Result<Any>>

    /**
     * Identifies the request by requestId together with userId. The payload is typed as
     * LiveConnectAcceptResult.
     */
    @FormUrlEncoded
    @POST("/live/connect/accept")
    fun liveConnectAccept(
        @Field("liveShowId") liveShowId: String?,
        @Field("requestId") requestId: String?,
        @Field("userId") userId: String?
    ): Observable<Result<LiveConnectAcceptResult>>


    /**
     * shakeId is non-null, so the form always holds exactly one field.
     */
    @FormUrlEncoded
    @POST("/shake/live")
    fun liveShowShake(
        @Field("shakeId") shakeId: String
    ): Observable<Result<LiveShowShakeResult>>


    /**
     * Sends matchId and liveShowId as two form fields under the same names.
     */
    @FormUrlEncoded
    @POST("/live/pk/endInteract")
    fun livePkEndInteract(
        @Field("matchId") matchId: String,
        @Field("liveShowId") liveShowId: String
    ): Observable<Result<Any>>

    /**
     * The form name is the lowercase userid. count defaults to 100 rather than the 30 used by the
     * live feeds, and the payload is a ListResult of LiveRecommendModel.
     */
    @FormUrlEncoded
    @POST("/live-recommend/users")
    fun recommendUser(
        @Field("userid") userid: String,
        @Field("cursor") cursor: String?,
        @Field("count") count: Int = 100
    ): Observable<Result<ListResult<LiveRecommendModel>>>


    /**
     * The form carries only the non-null liveShowId.
     */
    @FormUrlEncoded
    @POST("/live/share/back")
    fun liveShareBack(
        @Field("liveShowId") liveShowId:String
    ):
            Observable<Result<Any>>


    /**
     * success is a non-null Boolean, so it is always sent as true or false, while null ids are
     * omitted.
     */
    @FormUrlEncoded
    @POST("live/connect/success")
    fun liveConnectSuccess(
        @Field("liveShowId") liveShowId: String?,
        @Field("success") success: Boolean,
        @Field("userId") userId: String?
    ): Observable<Result<Any>>


    /**
     * Query-only GET whose payload is a ListResult of LiveSeatResult entries.
     */
    @GET("/live/seat")
    fun liveSeat(
        @Query("liveShowId") liveShowId: String?
    ): Observable<Result<ListResult<LiveSeatResult>>>

    /**
     * pk 相关的
     */
    @GET("/live/pk/info")
    fun livePkInfo(
        @Query("liveShowId") liveShowId: String
    ): Observable<Result<LiveShowPkWarResult>>

    /**
     * Sends the same matchId and liveShowId fields as livePkEndInteract, but to the end-PK path.
     */
    @FormUrlEncoded
    @POST("/live/pk/endPk")
    fun livePkEnd(
        @Field("matchId") matchId: String,
        @Field("liveShowId") liveShowId: String
    ): Observable<Result<Any>>

    /**
     * accept is always sent as true or false, together with matchId and liveShowId.
     */
    @FormUrlEncoded
    @POST("/live/pk/match")
    fun livePkMatch(
        @Field("matchId") matchId: String,
        @Field("liveShowId") liveShowId: String,
        @Field("accept") accept: Boolean
    ): Observable<Result<Any>>

    /**
     * Each id becomes an ids[] field. With a null list, no ids[] field is sent.
     */
    @FormUrlEncoded
    @POST("/live-recommend/users/aloha")
    fun recommendAloha(@Field("ids[]") ids: MutableList<String>?): Observable<Result<Any>>

    /**
     * userId is the only query parameter, and the payload is untyped.
     */
    @GET("/visitor/live-record")
    fun visitorLiveRecord(
        @Query("userId") userId:String
    ):Observable<Result<Any>>

    /**
     * liveShowId is omitted at its null default, while context defaults to 0 and is always sent,
     * e.g. /user/profile-info?userId=7&context=0.
     */
    @GET("/user/profile-info")
    fun userProfileInfo(
        @Query("userId") userId:String?,
        @Query("liveShowId") liveShowId:String? = null,
        @Query("context") context:Int = 0
    ):Observable<Result<UserProfileInfoResult>>
}
