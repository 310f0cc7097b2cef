/*
 * Declares Retrofit endpoints for the user's greet settings and greet messages, each returned as
 * an RxJava Observable of a wrapped result. One path serves a GET that reads the two switches and
 * a form-encoded POST that writes them. Two bodiless POSTs delete received or sent greets, and a
 * multipart POST sends an image-and-text greet.
 */
package com.brimetia.live.liveshow.data.inbox.service

import com.brimetia.live.liveshow.data.inbox.result.GreetSendMessageResult
import com.brimetia.live.liveshow.data.inbox.result.UserGreetSettingResult

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import quavarix.android.framework.network.result.Result

interface GreetSettingService {

    @GET("/v1/user/setting/greet")
    fun getGreet() : Observable<Result<UserGreetSettingResult>>

    /**
     * The form field names, openGreet and openGreetPush, differ from the property names in
     * UserGreetSettingResult.
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/greet")
    fun postSetting(@Field("openGreet") openGreet: Boolean,@Field("openGreetPush") openGreetPush: Boolean): Observable<Result<Any>>


    @POST("/greet/delAllRecv")
    fun delAllRecv(): Observable<Result<Any>>

    @POST("/greet/delAllSend")
    fun delAllSend(): Observable<Result<Any>>

    /**
     * Retrofit skips a null part, so either the image or the imageId can be left out of the
     * request.
     */
    @Multipart
    @POST("/greet/send/v3/imageText")
    fun greetSendImageText(@Part image: MultipartBody.Part?,
                           @Part("source") source: String,
                           @Part("imageId") imageId: String?,
                           @Part("toUserId") toUserId: String,
                           @Part("text") body: RequestBody
    ): Observable<Result<GreetSendMessageResult>>


}
