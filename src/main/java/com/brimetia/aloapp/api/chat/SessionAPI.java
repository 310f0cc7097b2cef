/*
 * Declares the chat inbox HTTP endpoints as a Retrofit interface. Text and snap-text sends, read
 * marking, deletion and cancellation use form fields. Image and snap-image sends use multipart,
 * with the image as an unnamed Part alongside named parts. Each method returns a Call that does
 * nothing until the caller executes or enqueues it, and each response is wrapped in Result. The
 * four send methods share toUserId, state, greetMessageId, relatedPostId and popupMillis, and the
 * snap variants add countdownSeconds.
 */
package com.brimetia.aloapp.api.chat;

import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.model.resultdata.InboxMessageResult;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import quavarix.android.framework.network.result.ResultData;

/**
 * Paths start with "/", so Retrofit resolves them against the host root of the base URL and drops
 * any path the base URL carries. Retrofit skips Field and Part values that are null, so optional
 * arguments such as greetMessageId can be passed as null to leave them out of the request. In
 * markRead, the messageId array is sent as one repeated field per element, and the primitive
 * clearUnreadCount is always sent.
 */
public interface SessionAPI {


    /**
     * 发送普通文本消息
     */
    @FormUrlEncoded
    @POST("/inbox/send/text/v3")
    Call<Result<InboxMessageResult>> sendTextMessage(@Field("text") String content,
                                                     @Field("toUserId") String toUserId,
                                                     @Field("state") String state,
                                                     @Field("greetMessageId") String greetMessageId,
                                                     @Field("relatedPostId") String relatedPostId,
                                                     @Field("popupMillis") Long popupMillis);

    /**
     * Sent as a GET with query parameters. Retrofit leaves any null cursor, endCursor or count out
     * of the URL, and count is an Integer so it can be null.
     */
    @GET("/inbox/session/message/v3")
    Call<Result<InboxMessageResult>> getSessionMessageList(@Query("sessionId") String sessionId,
                                                           @Query("cursor") String cursor,
                                                           @Query("endCursor") String endCursor,
                                                           @Query("count") Integer count);


    /**
     * 发送图片
     */
    @Multipart
    @POST("/inbox/send/image/v3")
    Call<Result<InboxMessageResult>> sendImageMessage(@Part MultipartBody.Part image,
                                                      @Part("toUserId") String toUserId,
                                                      @Part("state") String state,
                                                      @Part("greetMessageId") String greetMessageId,
                                                      @Part("relatedPostId") String relatedPostId,
                                                      @Part("popupMillis") Long popupMillis);

    /**
     * 发送阅后即焚消息
     */

    @FormUrlEncoded
    @POST("/inbox/send/snapText/v3")
    Call<Result<InboxMessageResult>> sendSnapTextMessage(@Field("text") String text,
                                                         @Field("toUserId") String toUserId,
                                                         @Field("countdownSeconds") Integer seconds,
                                                         @Field("state") String state,
                                                         @Field("greetMessageId") String greetMessageId,
                                                         @Field("relatedPostId") String relatedPostId,
                                                         @Field("popupMillis") Long popupMillis);

    /**
     * 发送阅后即焚图片
     */
    @Multipart
    @POST("/inbox/send/snapImage/v3")
    Call<Result<InboxMessageResult>> sendSnapImageMessage(@Part MultipartBody.Part imagePart,
                                                          @Part("toUserId") String toUserId,
                                                          @Part("countdownSeconds") Integer seconds,
                                                          @Part("state") String state,
                                                          @Part("greetMessageId") String greetMessageId,
                                                          @Part("relatedPostId") String relatedPostId,
                                                          @Part("popupMillis") Long popupMillis);

    /**
     * 拆开阅后即焚消息
     */
    @FormUrlEncoded
    @POST("/inbox/message/snap/unpack")
    Call<Result<InboxMessageResult>> unpackMessage(@Field("messageId") String messageId);

    /**
     * 设置已读
     */
    @FormUrlEncoded
    @POST("/inbox/message/markRead/v2")
    Call<Result<ResultData>> markRead(@Field("sessionId") String sessionId,
                                      @Field("messageId") String messageIds[],
                                      @Field("clearUnreadCount") boolean clearUnreadCount);

    /**
     * 截屏通知（用户截屏时通知）
     */
    @FormUrlEncoded
    @POST("/inbox/send/screenCapture/v3")
    Call<Result<InboxMessageResult>> sendScreenCapture(@Field("toUserId")String toUserId);

    /**
     * 删除消息
     */
    @POST("/v1/inbox/message/delete")
    @FormUrlEncoded
    Call<Result<ResultData>> deleteMessage(@Field("messageId") String messageId,
                                           @Field("sessionId") String sessionId);

    /**
     * 撤回消息
     */
    @POST("/inbox/message/cancel")
    @FormUrlEncoded
    Call<Result<ResultData>> cancelMessage(@Field("messageId") String messageId);
}
