/*
 * Declares the search request whose reply wraps a FindYouResult in the shared Result envelope,
 * with the keyword sent as a form field.
 */
package com.brimetia.aloapp.beans.search;

import com.brimetia.aloapp.beans.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FindYouService {

    /**
     * Users whose name holds the keyword.
     */
    @FormUrlEncoded
    @POST("/search/user")
    Call<Result<FindYouResult>> searchUser(@Field("keyword") String keyword);
}
