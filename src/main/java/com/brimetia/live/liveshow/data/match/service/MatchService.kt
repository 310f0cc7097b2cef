/*
 * Declares Retrofit endpoints for nearby and recommended user lists, one nearby user's detail, and
 * match settings, each returning an RxJava Observable that wraps a Result. Match settings are read
 * by GET and written by POST to the same path.
 */
package com.brimetia.live.liveshow.data.match.service

import com.brimetia.live.liveshow.data.match.result.MatchResult
import com.brimetia.live.liveshow.data.match.result.NearbyResult
import com.brimetia.live.liveshow.data.match.result.NearbyUserResult
import io.reactivex.Observable
import okhttp3.FormBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import quavarix.android.framework.data.user.model.MatchSettingResult
import quavarix.android.framework.network.result.Result

interface MatchService {

    /**
     * 	附近 用户列表
     */
    @FormUrlEncoded
    @POST("/nearby")
    fun nearby(
            @Field("latitude") latitude: Double? = 0.0,
            @Field("longitude") longitude: Double? = 0.0,
            @Field("count") count: Int = 24,
            @Field("cursor") cursor: String? = null,
    ): Observable<Result<NearbyResult>>


    /**
     * 推荐 用户列表
     */
    @GET("/user/recommend/")
    fun userMatchRecommend(): Observable<Result<MatchResult>>

    /**
     * Both coordinates are optional; Retrofit leaves out null query parameters, so a call with no
     * arguments sends neither of them.
     */
    @GET("/user/setting/match/v4")
    fun userSettingMatch(
            @Query("latitude") latitude: Double? = null,
            @Query("longitude") longitude: Double? = null,
    ): Observable<Result<MatchSettingResult>>

    /**
     * Sends the form body exactly as the caller built it, so the caller decides which setting
     * fields it holds.
     */
    @POST("/user/setting/match/v4")
    fun userSettingMatch(@Body params: FormBody): Observable<Result<MatchSettingResult>>

    /**
     * 附近用户单独详情
     */
    @GET("/nearby/user")
    fun nearbyUser(@Query("userId") userId: String? = null): Observable<Result<NearbyUserResult>>
}
