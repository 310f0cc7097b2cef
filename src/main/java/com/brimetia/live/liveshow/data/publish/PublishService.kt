/*
 * Defines Retrofit form-encoded POST calls that check a post description and that publish an image
 * or video feed entry from the ids of media already uploaded. Each call returns an RxJava
 * Observable of a framework Result, which wraps an ImageResult of FeedModel for images or a
 * VideoResult of UserVideoListModel for video.
 */
package com.brimetia.live.liveshow.data.publish

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.UserVideoListModel
import quavarix.android.framework.network.result.ImageResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.VideoResult

/**
 * Retrofit sends each element of imageIdList as its own imageId[] field and drops any null
 * optional field, such as description, venue, the coordinates or tagMap. The video call needs
 * non-null imageId, videoId and firstFrameId.
 */
interface PublishService {



    /**
     * 检查动态发布内容
     *
     * description: 描述文字
     *
     */
    @FormUrlEncoded
    @POST("/feed/publish/v4/check")
    fun checkDescription(@Field("description") description: String): Observable<Result<Any>>



    /**
     * 发布Feed
     *
     * description: 描述文字
     * venue: 地点
     * hashtagId: 标签
     * imageId[]: 上传的图片列表
     */
    @FormUrlEncoded
    @POST("/feed/publish/v4/image")
    fun feedPublishImage(
        @Field("imageId[]") imageIdList: List<String>,
        @Field("description") description: String?,
        @Field("venue") venue: String?,
        @Field("hashtagId") hashtagId: String?,
        @Field("venueLatitude") latitude: Double?,
        @Field("venueLongitude") longitude: Double?,
        @Field("tagMap") tagMap: String?
    ): Observable<Result<ImageResult<FeedModel>>>


    /**
     * 发布video
     *
     * videoId: mediaId
     * firstFrameId: mediaId
     * description: 描述文字
     * venue: 地点
     * hashtagId: 标签
     * imageId: 上传的图片(最终图片)
     */
    @FormUrlEncoded
    @POST("/feed/publish/v4/video")
    fun feedPublishVideo(
        @Field("imageId") imageId: String,
        @Field("videoId") videoId: String,
        @Field("firstFrameId") firstFrameId: String,
        @Field("description") description: String?,
        @Field("venue") venue: String?,
        @Field("hashtagId") hashtagId: String?,
        @Field("venueLatitude") latitude: Double?,
        @Field("venueLongitude") longitude: Double?
    ): Observable<Result<VideoResult<UserVideoListModel>>>
}
