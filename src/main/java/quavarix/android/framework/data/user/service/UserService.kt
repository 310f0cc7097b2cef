/*
 * Declares the Retrofit calls for profiles, avatars, match likes and the liked lists, the
 * blacklist, the account's phone and password, unlocking a locked account, the game entrance and
 * the privacy settings. Reads are GETs with query parameters. Writes post url-encoded forms,
 * except the profile complement, which goes as a raw RequestBody. Every call returns an Observable
 * of the server's Result wrapper around its typed payload.
 */
package quavarix.android.framework.data.user.service

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.AvatarMultiProResult
import quavarix.android.framework.data.user.result.BindMobileResult
import quavarix.android.framework.data.user.result.CompatResult
import quavarix.android.framework.data.user.result.GameEntranceResult
import quavarix.android.framework.data.user.result.PhoneNumberResult
import quavarix.android.framework.data.user.result.PrivacyDataResult
import quavarix.android.framework.data.user.result.ProfileResult
import quavarix.android.framework.data.user.result.UserAccountResult
import quavarix.android.framework.data.user.result.UserMatchLikeResult
import quavarix.android.framework.data.user.result.UserMatchListResult
import quavarix.android.framework.data.user.result.UserProfileModifyResult
import quavarix.android.framework.data.user.result.UserRankResult
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result

/**
 * A null optional argument is left out of the request; user lists page by the last user's id.
 * Passwords are sent as the callers' MD5 digests.
 */
interface UserService {

    /**
     * edit and refer are optional, and userMiniProfile below returns the same ProfileResult from
     * an id alone.
     */
    @GET("/user/profile/view")
    fun userProfileView(@Query("userId") userId: String, @Query("edit") edit: Boolean? = null,
                        @Query("refer") refer: String? = null)
            : Observable<Result<ProfileResult>>

    @GET("/user/mini-profile")
    fun userMiniProfile(@Query("userId") userId: String): Observable<Result<ProfileResult>>

    @get:GET("/user/rank")
    val userRank: Observable<Result<UserRankResult>>

    /**
     * The fields a new user fills in.
     */
    @GET("/user/profile/complement")
    fun userProfileComplement(): Observable<Result<ListResult<ProfileSpecListModel>>>

    /**
     * This overload shares its path with the GET above and posts the filled-in fields as a
     * prebuilt RequestBody, whose content type the caller sets.
     */
    @POST("/user/profile/complement")
    fun userProfileComplement(@Body form: RequestBody): Observable<Result<CompatResult>>

    /**
     * Both fields default to null, so a caller can send only the name or only the summary.
     */
    @FormUrlEncoded
    @POST("/user/profile/modify")
    fun userProfileModify(@Field("name") name: String? = null, @Field("summary") summary: String? = null)
            : Observable<Result<UserProfileModifyResult>>

    @FormUrlEncoded
    @POST("/user/profile/check-name-birth")
    fun checkNameAndBirth(@Field("name") name: String, @Field("birthday") birthday: String)
            : Observable<Result<Any>>

    /**
     * Retrofit writes one imageId[] field per list element, keeping the list's order, so the whole
     * avatar list goes at once, and a list such as getAvatarImageIdsByReset returns fits here.
     * videoId and coverId pair up the same way as UserModel.videoIdAndCoverId.
     */
    @FormUrlEncoded
    @POST("/user/avatar/multi-pro")
    fun userAvatarMultiPro(@Field("imageId[]") imageIds: List<String?>?, @Field("videoId") videoId: String?,
                           @Field("coverId") coverId: String?)
            : Observable<Result<AvatarMultiProResult>>

    /**
     * Only userId is required, and the other four fields default to null. The Kotlin parameter
     * profileRefer is sent under the field name refer.
     */
    @FormUrlEncoded
    @POST("/user/match/like")
    fun userMatchLike(@Field("userId") userId: String,
                      @Field("recommendContext") recommendContext: String? = null,
                      @Field("fromUserId") fromUserId: String? = null,
                      @Field("liveShowId") liveShowId: String? = null,
                      @Field("refer") profileRefer: String? = null)
            : Observable<Result<UserMatchLikeResult>>

    /**
     * As in userMatchLike, profileRefer goes out under the field name refer.
     */
    @FormUrlEncoded
    @POST("/user/match/dislike")
    fun userMatchDisLike(@Field("userId") userId: String, @Field("refer") profileRefer: String? = null)
            : Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/user/aloha/pay")
    fun payAloha(@Field("userId") userId: String): Observable<Result<Any>>

    /**
     * The six liked and liked-me lists differ only in their path, that is, who liked whom and in
     * closest, newest or active order. All six share UserMatchListResult.
     */
    @GET("/user/match/liked/closest")
    fun userMatchLikedClosest(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @GET("/user/match/liked/newest")
    fun userMatchLikedNewest(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @GET("/user/match/liked/active")
    fun userMatchLikedActive(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @GET("/user/match/liked-me/closest")
    fun userMatchLikedMeClosest(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @GET("/user/match/liked-me/newest")
    fun userMatchLikedMeNewest(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @GET("/user/match/liked-me/active")
    fun userMatchLikedMeActive(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    /**
     * count defaults to 20, and lastUserId defaults to null for the first request.
     */
    @GET("/user/post/praise-users")
    fun postPraiseUserList(@Query("postId") postId: String, @Query("lastUserId") lastUserId: String? = null,
                           @Query("count") count: Int = 20)
            : Observable<Result<UserMatchListResult<UserModel>>>

    /**
     * Blocked users, paged by lastUserId like the match lists.
     */
    @GET("/user/blacklist")
    fun userBlackList(@Query("lastUserId") lastUserId: String?): Observable<Result<UserMatchListResult<UserModel>>>

    @FormUrlEncoded
    @POST("/user/blacklist/block")
    fun userBlacklistBlock(@Field("userId") userId: String): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/user/blacklist/unblock")
    fun userBlacklistUnblock(@Field("userId") userId: String): Observable<Result<Any>>

    @GET("/user/account")
    fun userAccount(): Observable<Result<UserAccountResult>>

    /**
     * Requests a verification code for phone, and userAccountBindMobile then takes a code together
     * with the same phone.
     */
    @FormUrlEncoded
    @POST("/user/account/verify-code")
    fun userAccountVerifyCode(@Field("phone") phone: String, @Field("deviceId") deviceId: String?)
            : Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/user/account/bind-mobile")
    fun userAccountBindMobile(@Field("phone") phone: String, @Field("code") code: String)
            : Observable<Result<BindMobileResult>>

    /**
     * It takes no phone number, only an optional deviceId, unlike userAccountVerifyCode.
     */
    @FormUrlEncoded
    @POST("/user/account/password/forget")
    fun userAccountPasswordForget(@Field("deviceId") deviceId: String?): Observable<Result<Any>>

    /**
     * Either the old password or the code from userAccountPasswordForget proves the user.
     */
    @FormUrlEncoded
    @POST("/user/account/password/reset")
    fun userAccountResetPassword(@Field("oldPassword") oldPassword: String?, @Field("code") code: String?,
                                 @Field("password") password: String)
            : Observable<Result<Any>>

    /**
     * The reply carries no payload, so the Result's success or failure is the whole answer.
     */
    @FormUrlEncoded
    @POST("/user/account/password/verify")
    fun userAccountVerifyPassword(@Field("password") password: String): Observable<Result<Any>>

    /**
     * Unlocking works either with the password here or through the code flow of userUnlockByCode,
     * userUnlockByCodeVerify and userUnlockByCodeResetPassword.
     */
    @FormUrlEncoded
    @POST("/user/unlock/password")
    fun userUnlockByPassword(@Field("password") password: String): Observable<Result<Any>>

    /**
     * Sends a code to the account's phone and answers with the (masked) number.
     */
    @FormUrlEncoded
    @POST("/user/unlock/code")
    fun userUnlockByCode(@Field("setNewPassword") setNewPassword: Boolean): Observable<Result<PhoneNumberResult>>

    /**
     * Checks the code that userUnlockByCode had sent.
     */
    @FormUrlEncoded
    @POST("/user/unlock/code/verify")
    fun userUnlockByCodeVerify(@Field("code") code: String): Observable<Result<Any>>

    /**
     * Takes the same code together with the new password, so the code and the password change
     * travel in one request.
     */
    @FormUrlEncoded
    @POST("/user/unlock/code/reset-password")
    fun userUnlockByCodeResetPassword(@Field("code") code: String, @Field("password") password: String)
            : Observable<Result<Any>>

    /**
     * The games and the paster ad of the Me tab.
     */
    @GET("/user/game/entrance")
    fun gameEntrance(): Observable<Result<GameEntranceResult>>

    /**
     * The read and the edit below share a path and a reply type, told apart only by GET and POST.
     */
    @GET("/user/setting/privacy")
    fun userPrivacy(): Observable<Result<PrivacyDataResult>>

    /**
     * Both flags are required, so changing one means sending the other's current value as well.
     */
    @FormUrlEncoded
    @POST("/user/setting/privacy")
    fun userPrivacyEdit(@Field("hideDistance") hideDistance: Boolean, @Field("hideActiveTime") hideActiveTime: Boolean)
            : Observable<Result<PrivacyDataResult>>

    /**
     * A POST with no body, and its Any payload means only the outcome matters.
     */
    @POST("/user/unauth")
    fun userUnauth(): Observable<Result<Any>>
}
