/*
 * Declares Retrofit calls that fetch three notification feeds page by page, plus a form POST that
 * marks notifications of one type as read. Each call returns an RxJava Observable that wraps a
 * framework Result.
 */
package com.brimetia.live.liveshow.data.notify.service

import com.brimetia.live.liveshow.data.notify.model.AbsNotifyModel
import com.brimetia.live.liveshow.data.notify.model.NewAlohaNotifyModel
import com.brimetia.live.liveshow.data.notify.result.NotifyListResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import quavarix.android.framework.network.result.Result

interface NotifyService {

    /**
     * Retrofit leaves a null cursor out of the query, and count is 30 unless the caller passes
     * another value.
     */
    @GET("/feed/notify/aloha")
    fun newAloha(@Query("cursor") cursor: String? = null, @Query("count") count: Int = 30): Observable<Result<NotifyListResult<NewAlohaNotifyModel>>>

    @GET("/feed/notify/-aloha-like")
    fun newMoment(@Query("cursor") cursor: String? = null, @Query("count") count: Int = 30): Observable<Result<NotifyListResult<AbsNotifyModel>>>


    @GET("/feed/notify/post-like")
    fun newLikes(@Query("cursor") cursor: String? = null, @Query("count") count: Int = 30): Observable<Result<NotifyListResult<AbsNotifyModel>>>


    /**
     * Retrofit leaves a null type out of the form body.
     */
    @FormUrlEncoded
    @POST("/feed/notify/read")
    fun clearNotify(@Field("type") type: String?): Observable<Result<Any>>
}
