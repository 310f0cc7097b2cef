/*
 * Retrofit declarations for push endpoints: each POSTs one form-encoded field and yields an
 * Observable of Result<Any>, so callers learn only success or failure, with no typed payload.
 */
package com.brimetia.live.liveshow.data.push.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import quavarix.android.framework.network.result.Result

interface PushService {
    @FormUrlEncoded
    @POST("/v1/user/push/bind/android/alo")
    fun bindPushToken(@Field("token") token: String): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/v1/user/push/unbind/android/alo")
    fun unbindPushToken(@Field("token") token: String): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/client/setting/push-switch-status")
    fun pushStatus(@Field("open") open: Boolean): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/push/bind/device/xinge")
    fun bindDevicePushToken(@Field("token") token: String): Observable<Result<Any>>
}
