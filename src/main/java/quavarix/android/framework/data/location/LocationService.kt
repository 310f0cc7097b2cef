/*
 * Declares Retrofit endpoints, each returning an RxJava Observable of a Result envelope: a venue
 * search that yields a list of Location, plus calls to register given coordinates or unregister.
 */
package quavarix.android.framework.data.location

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result

interface LocationService {

    /**
     * The uid argument is sent under the form field name, alongside coordinate, count and cursor.
     */
    @FormUrlEncoded
    @POST("/v1/venue")
    fun location(@Field("name") uid: String?,
                 @Field("coordinate") coordinate: String?,
                 @Field("latitude") latitude: Double?,
                 @Field("longitude") longitude: Double?,
                 @Field("count") count: Int?,
                 @Field("cursor") cursor: String?):
            Observable<Result<ListResult<Location>>>


    /**
     * 打开藏身
     */
    @FormUrlEncoded
    @POST("/v1/lbs/register")
    fun registerLBS(@Field("latitude") latitude: Double? = 0.0,
                    @Field("longitude") longitude: Double? = 0.0): Observable<Result<Any>>

    /**
     * 关闭藏身
     */
    @POST("/v1/lbs/unregister")
    fun unRegisterLBS(): Observable<Result<Any>>

}
