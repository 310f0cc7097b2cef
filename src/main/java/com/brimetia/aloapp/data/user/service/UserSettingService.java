/*
 * Retrofit interface for the greet settings. A GET reads both switches, and a form-encoded POST to
 * the same path writes them back.
 */
package com.brimetia.aloapp.data.user.service;

import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.data.user.model.UserGreetSetting;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import quavarix.android.framework.network.result.ResultData;

public interface UserSettingService {
    @GET("/v1/user/setting/greet")
    Call<Result<UserGreetSetting>> getGreet();

    /**
     * Both values are boxed Booleans sent as the form fields openGreet and openGreetPush, and
     * Retrofit omits any field whose value is null.
     */
    @FormUrlEncoded
    @POST("/v1/user/setting/greet")
    Call<Result<ResultData>> postSetting(
            @Field("openGreet") Boolean openGreet,
            @Field("openGreetPush") Boolean openGetPush);
}
