/*
 * Declares the Retrofit calls for app-wide settings, A/B test groups, activity and privacy
 * reports, image and video uploads, and live and user reports. Each method returns an Observable
 * of the server's Result wrapper around a typed payload. Form posts send their @Field arguments as
 * a url-encoded body, while uploads send the raw RequestBody and put any options in the query
 * string.
 */
package quavarix.android.framework.data.common.service

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import quavarix.android.framework.abtest.AbTestModelListResult
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.common.result.UploadImageFileResult
import quavarix.android.framework.data.common.result.UploadVideoFileResult
import quavarix.android.framework.network.result.Result

interface CommonService {

    @GET("/common/constants/android")
    fun constantsAndroid(): Observable<Result<ConstantsResult>>

    /**
     * The same settings as constantsAndroid, asked for when the user looks for an app update.
     */
    @GET("/common/update")
    fun update(): Observable<Result<ConstantsResult>>

    /**
     * No arguments are sent, and the groups come back wrapped in AbTestModelListResult.
     */
    @GET("/common/ab-test")
    fun getAbTest(): Observable<Result<AbTestModelListResult>>

    /**
     * A POST with no body or parameters, and its Any payload means callers only check whether it
     * succeeded.
     */
    @POST("/common/active/report")
    fun activeReport(): Observable<Result<Any>>

    @FormUrlEncoded
    @POST("/common/privacy/confirm")
    fun privacyConfirm(@Field("version") version: String): Observable<Result<Any>>

    /**
     * The file's bytes are the body; avatar is false for images that are not avatars.
     */
    @POST("/file/upload/image")
    fun fileUploadImage(@Body file: RequestBody, @Query("avatar") avatar: Boolean = true)
            : Observable<Result<UploadImageFileResult>>

    /**
     * Unlike the image upload, the video's width and height go in the query string beside the raw
     * body.
     */
    @POST("/file/upload/video")
    fun fileUploadVideo(@Body file: RequestBody, @Query("width") width: Int, @Query("height") height: Int)
            : Observable<Result<UploadVideoFileResult>>

    /**
     * Both fields are required here, while userReport below allows a null liveShowId.
     */
    @FormUrlEncoded
    @POST("/common/report/live")
    fun liveReport(@Field("liveShowId") liveShowId: String, @Field("reportType") reportType: String)
            : Observable<Result<Any>>

    /**
     * A null liveShowId is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/common/report/user")
    fun userReport(@Field("userId") userId: String, @Field("liveShowId") liveShowId: String?,
                   @Field("reportType") reportType: String)
            : Observable<Result<Any>>
}
