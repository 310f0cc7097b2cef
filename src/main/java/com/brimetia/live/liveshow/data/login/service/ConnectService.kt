/*
 * Declares the Retrofit calls for phone-number sign-in and registration, verification-code
 * requests, a connection check and a third-party connect. Each call returns an RxJava Observable
 * of the shared Result wrapper, and the request is only sent once a caller subscribes. The
 * form-encoded calls post their arguments as form fields, and Retrofit leaves out any @Field whose
 * value is null, so the nullable phone-flow parameters may be absent from the body. The auth,
 * register and connect calls all yield an AuthResult, a token string plus a UserModel.
 */
package com.brimetia.live.liveshow.data.login.service

import com.brimetia.live.liveshow.data.login.result.AuthResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultData

/**
 * 账号登录/注册
 */
interface ConnectService {
    /**
     * 手机号注册/登录
     */
    @FormUrlEncoded
    @POST("/user/auth/v3")
    fun userAuth(@Field("account") account: String?,
                 @Field("passwordMd5") passwordMd5: String?,
                 @Field("code") code: String?,
                 @Field("deviceId") deviceId: String?): Observable<Result<AuthResult>>

    /**
     * 手机号注册获取验证码
     */
    @FormUrlEncoded
    @POST("/user/register/get-code")
    fun userRegisterGetCode(@Field("number") number: String?,
                            @Field("deviceId") deviceId: String?): Observable<Result<Any>>

    /**
     * 手机号注册/登录获取验证码
     */
    @FormUrlEncoded
    @POST("/user/auth/v3/code")
    fun userAuthCode(@Field("number") number: String?,
                     @Field("deviceId") deviceId: String?): Observable<Result<Any>>

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("/user/register")
    fun userRegister(@Field("number") number: String?,
                     @Field("code") code: String?,
                     @Field("passwordMd5") passwordMd5: String?,
                     @Field("deviceId") deviceId: String?): Observable<Result<AuthResult>>

    /**
     * Takes no arguments, so no form encoding is declared, and its reply is a bare ResultData
     * rather than an AuthResult.
     */
    @POST("/connect/check")
    fun connectCheck(): Observable<Result<ResultData>>


    /**
     * Unlike the phone calls, uid and accessToken are non-null Kotlin types, so callers must have
     * both before calling.
     */
    @FormUrlEncoded
    @POST("/connect/weibo/v2")
    fun connectW(@Field("uid") uid: String,
                 @Field("accessToken") accessToken: String): Observable<Result<AuthResult>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/user/register/mobile/v3")
    fun register(@Field("number") number: String,
                 @Field("code") code: String,
                 @Field("passwordMd5") passwordMd5: String): Observable<Result<AuthResult>>
}
