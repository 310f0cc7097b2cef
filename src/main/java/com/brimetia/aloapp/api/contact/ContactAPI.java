package com.brimetia.aloapp.api.contact;

import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.model.resultdata.ContactResultData;
import com.brimetia.aloapp.model.resultdata.ContactSessionResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import quavarix.android.framework.network.result.ResultData;

/**
 * The inbox sessions, read into the DTOs that ContactService caches. A null cursor asks for the
 * first page.
 */
public interface ContactAPI {

    @GET("/group/session")
    Call<Result<ContactResultData>> getSessionList(@Query("cursor") String cursor,
                                                   @Query("count") Integer count);

    @GET("/inbox/session/get/v3")
    Call<Result<ContactSessionResultData>> getSession(@Query("sessionId") String sessionId);

    @FormUrlEncoded
    @POST("/v1/inbox/session/delete")
    Call<Result<ResultData>> deleteSession(@Field("id") String sessionId);

    @FormUrlEncoded
    @POST("/inbox/session/clearUnread/v2")
    Call<Result<ResultData>> clearUnread(@Field("sessionId") String sessionId);
}
