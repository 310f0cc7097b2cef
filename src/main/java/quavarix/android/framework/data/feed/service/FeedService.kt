/*
 * Declares the Retrofit calls behind posts: single posts and paged lists, likes, comments,
 * deletion, hiding sponsored posts, removing tags and content reports. List calls wrap their items
 * in ListResult and take a cursor to move through pages. Writes post url-encoded forms, and each
 * call returns an Observable of the server's Result wrapper.
 */
package quavarix.android.framework.data.feed.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import quavarix.android.framework.data.feed.model.CommentResult
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.data.feed.model.StaggeredFeedModel
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultData

/**
 * A null cursor or optional id is left out of the request, and paging starts from the first page.
 */
interface FeedService {

    /**
     * It returns a ListResult rather than a single FeedModel, so callers read the post out of the
     * returned list.
     */
    @GET("/feed/detail")
    fun feedDetail(@Query("postId") postId: String): Observable<Result<ListResult<FeedModel>>>

    /**
     * When Kotlin callers leave count out, it defaults to 21.
     */
    @GET("/feed/user")
    fun feedUser(@Query("userId") userId: String, @Query("count") count: Int = 21,
                 @Query("cursor") cursor: String? = null)
            : Observable<Result<ListResult<FeedModel>>>

    /** The Feed tab's list: the posts of the people the user follows, and the user's own. */
    @GET("/feed/list")
    fun feedList(@Query("cursor") cursor: String? = null): Observable<Result<ListResult<FeedModel>>>

    /** A hashtag's posts; each carries the hashtag itself. */
    @GET("/feed/hashtag")
    fun feedHashtag(@Query("hashtagId") hashtagId: String, @Query("cursor") cursor: String? = null)
            : Observable<Result<ListResult<FeedModel>>>

    /**
     * Both like calls answer with a FeedModel, whose praised and likeCount fields carry the post's
     * like state.
     */
    @FormUrlEncoded
    @POST("/feed/praise")
    fun feedPraise(@Field("postId") postId: String): Observable<Result<FeedModel>>

    @FormUrlEncoded
    @POST("/feed/praise/cancel")
    fun feedPraiseCancel(@Field("postId") postId: String): Observable<Result<FeedModel>>

    @GET("/feed/liked")
    fun feedLiked(@Query("cursor") cursor: String? = null): Observable<Result<ListResult<FeedModel>>>

    @GET("/feed/tagedme")
    fun feedTagedme(@Query("cursor") cursor: String? = null): Observable<Result<ListResult<FeedModel>>>

    /**
     * Each entry pairs a post with its StaggeredRecommendContext, unlike the plain FeedModel lists
     * above.
     */
    @GET("/feed/mix-recommend")
    fun mixRecommendFeed(@Query("cursor") cursor: String? = null)
            : Observable<Result<ListResult<StaggeredFeedModel>>>

    /**
     * When Kotlin callers leave count out, it defaults to 20, one fewer than feedUser's 21.
     */
    @GET("/feed/comment/list")
    fun commentList(@Query("postId") postId: String, @Query("cursor") cursor: String? = null,
                    @Query("count") count: Int = 20, @Query("relatedCommentId") relatedCommentId: String? = null)
            : Observable<Result<ListResult<PostCommentModel>>>

    /**
     * A null relatedCommentId is dropped from the form, so the comment answers no other comment,
     * and the CommentResult reply carries either the added comments or an error text.
     */
    @FormUrlEncoded
    @POST("/feed/comment/post")
    fun postComment(@Field("postId") postId: String, @Field("relatedCommentId") relatedCommentId: String?,
                    @Field("content") content: String)
            : Observable<Result<CommentResult>>

    @FormUrlEncoded
    @POST("/feed/comment/delete")
    fun feedCommentDelete(@Field("postId") postId: String, @Field("commentId") commentId: String)
            : Observable<Result<Any>>

    /**
     * Unlike the other writes, it answers with ResultData rather than Any, and it accepts a null
     * postId.
     */
    @FormUrlEncoded
    @POST("/feed/delete")
    fun deletePost(@Field("postId") postId: String?): Observable<Result<ResultData>>

    /**
     * A null postId is dropped from the form, leaving only the path.
     */
    @FormUrlEncoded
    @POST("/feed/sponsor/hide")
    fun hideSponsorPost(@Field("postId") postId: String?): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/feed/tag/remove")
    fun removeTag(@Field("postId") postId: String, @Field("userId") userId: String): Observable<Result<Any>>

    /**
     * type is expected to carry a ContentReportType value, and id is the reported item's id.
     */
    @FormUrlEncoded
    @POST("/feed/content/report")
    fun contentReport(@Field("type") type: String, @Field("reportType") reportType: String,
                      @Field("id") id: String)
            : Observable<Result<Any>>
}
