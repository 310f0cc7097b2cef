/*
 * Declares Retrofit endpoints for inbox sessions, each returning an RxJava Observable of a wrapped
 * result. Listing and single-session lookup both yield InboxSessionResult, while delete and
 * clear-unread post form-encoded ids and yield ResultData.
 */
package com.brimetia.live.liveshow.data.inbox.service

import com.brimetia.live.liveshow.data.inbox.result.InboxSessionResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultData

interface ContactService {

    @FormUrlEncoded
    @POST("/v1/inbox/session/delete")
    fun inboxSessionDelete(@Field("id") id: String): Observable<Result<ResultData>>

    /**
     * A null cursor leaves the parameter out of the query, and the count default of 21 applies
     * only to Kotlin callers.
     */
    @GET("/group/session")
    fun getContactList(@Query("cursor") cursor: String?, @Query("count") count: Int = 21, @Query("unmatchOnly") unmatchOnly: Boolean): Observable<Result<InboxSessionResult>>

    @GET("/inbox/session/get/v3")
    fun getInboxSession(@Query("sessionId") sessionId: String): Observable<Result<InboxSessionResult>>

    @FormUrlEncoded
    @POST("/inbox/session/clearUnread/v2")
    fun inboxSessionClearUnread(@Field("sessionId") sessionId: String): Observable<Result<ResultData>>

    /**
     * Posts with no body or parameters.
     */
    @POST("/inbox/session/unmatch/close")
    fun inboxSessionUnMatchClose(): Observable<Result<Any>>


}
