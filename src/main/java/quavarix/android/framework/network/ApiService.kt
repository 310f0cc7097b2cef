/*
 * Declares Retrofit endpoints, each of which returns an RxJava Observable of the server's Result
 * envelope. The form-encoded calls send their arguments as form fields on a POST body.
 */
package quavarix.android.framework.network

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import quavarix.android.framework.network.result.Result

/**
 * Install attribution reports (TencentMarketingRequest), and muting a viewer in a live show.
 */
interface ApiService {

    /**
     * Takes no arguments. The result's callback is the value that tencentMarketingCallback later
     * posts back.
     */
    @POST("/tencent/marketing/register")
    fun tencentMarketingRegister(): Observable<Result<TencentMarketingResult>>

    @FormUrlEncoded
    @POST("/tencent/marketing/callback")
    fun tencentMarketingCallback(@Field("callback") callback: String): Observable<Result<Any>>

    /**
     * The channel may be null, and Retrofit leaves a null field out of the form.
     */
    @FormUrlEncoded
    @POST("/tencent/client/register")
    fun tencentClintRegister(@Field("channel") channel: String?): Observable<Result<Any>>

    /**
     * The reply's data is typed as Any, so callers read only the envelope's success or error.
     */
    @FormUrlEncoded
    @POST("/live/ban")
    fun ban(@Field("liveShowId") liveShowId: String, @Field("userId") userId: String): Observable<Result<Any>>

    /**
     * Sends the same two fields as ban, to a different path.
     */
    @FormUrlEncoded
    @POST("/live/unban")
    fun unBan(@Field("liveShowId") liveShowId: String, @Field("userId") userId: String): Observable<Result<Any>>
}

/**
 * A non-null callback is sent back through tencentMarketingCallback.
 */
data class TencentMarketingResult(val callback: String?)
