/*
 * Retrofit declaration for user search that returns a SearchResult wrapped in Result.
 */
package com.brimetia.live.liveshow.data.search

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import quavarix.android.framework.network.result.Result

interface SearchService {
    @FormUrlEncoded
    @POST("/search/user")
    fun searchUser(
        @Field("keyword") keyword: String,
        @Field("count") count: Int? = null
    ): Observable<Result<SearchResult>>
}
