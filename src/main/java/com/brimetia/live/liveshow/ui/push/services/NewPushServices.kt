/*
 * Declares the Retrofit endpoints for push settings, each returning an RxJava Observable that
 * wraps a Result. Reads use GET, and most edits are form-encoded POSTs whose fields carry the new
 * values. Some edits answer with a typed result (push settings, the live-show list or safe-mode
 * data), while others return Result<Any>.
 */
package com.brimetia.live.liveshow.ui.push.services

import com.brimetia.live.liveshow.ui.push.model.NewPushLiveShowModel
import com.brimetia.live.liveshow.ui.push.model.NewPushSafeEditResult

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

import quavarix.android.framework.data.user.result.NewPushSettingResult
import quavarix.android.framework.network.result.Result

interface NewPushServices {

    @GET("/push/setting")
    fun getPushConfig(): Observable<Result<NewPushSettingResult>>

    @FormUrlEncoded
    @POST("/push/setting/edit")
    fun pushSettingEdit(@Field("pushEnable") pushEnable: Boolean): Observable<Result<NewPushSettingResult>>

    @FormUrlEncoded
    @POST("/push/setting/live/batch")
    fun pushSettingLiveShowBatch(@Field("pushEnable") pushEnable: Boolean): Observable<Result<NewPushLiveShowModel>>

    @GET("/push/setting/live")
    fun getLiveShowList(): Observable<Result<NewPushLiveShowModel>>

    @FormUrlEncoded
    @POST("/push/setting/live/edit")
    fun pushLiveShowSettingEdit(@Field("pushLiveShow") pushLiveShow: Boolean): Observable<Result<Any>>

    /**
     * This overload shares its Kotlin name with the call above but posts to another endpoint,
     * toggling pushes for one user by id.
     */
    @FormUrlEncoded
    @POST("/push/setting/live/single")
    fun pushLiveShowSettingEdit(@Field("userId") userId: String, @Field("pushEnable") pushEnable: Boolean): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/push/setting/safe")
    fun pushSettingSafeEdit(@Field("pushSafeMode") pushSafeMode: Boolean,
                            @Field("pushStartTime") pushStartTime: Long? = null,
                            @Field("pushEndTime") pushEndTime: Long? = null): Observable<Result<NewPushSafeEditResult>>

    @FormUrlEncoded
    @POST("/push/setting/pause")
    fun pushSettingPauseEdit(@Field("pushPauseLabelId") pushPauseLabelId: Int): Observable<Result<NewPushSettingResult>>

    @FormUrlEncoded
    @POST("/push/setting/sound")
    fun pushRingEdit(@Field("pushAlohaSound") pushAlohaSound: Boolean): Observable<Result<Any>>

    @POST("/push/setting/push/edit")
    fun pushSwitchEdit(@QueryMap param: HashMap<String, Boolean>): Observable<Result<Any>>
}
