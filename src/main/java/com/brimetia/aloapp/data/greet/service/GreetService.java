package com.brimetia.aloapp.data.greet.service;

import com.brimetia.aloapp.beans.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.network.result.ListResult;
import quavarix.android.framework.network.result.ResultData;

/**
 * Greets received and sent, a page at a time; a null cursor asks for the first page.
 */
public interface GreetService {

    @GET("/greet/list")
    Call<Result<ListResult<GreetMessageModel>>> getGreetList(@Query("cursor") String cursor);

    @GET("/greet/send/list")
    Call<Result<ListResult<GreetMessageModel>>> getSendGreetList(@Query("cursor") String cursor);

    /**
     * Deletes one greet, from the received or the sent list of this user.
     */
    @FormUrlEncoded
    @POST("/greet/delete")
    Call<Result<ResultData>> deleteGreet(@Field("id") String greetId);

    /**
     * Marks every received greet as read.
     */
    @POST("/greet/clearUnread")
    Call<Result<ResultData>> clearUnread();
}
