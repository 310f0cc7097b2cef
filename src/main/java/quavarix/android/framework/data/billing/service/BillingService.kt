/*
 * Declares the billing HTTP API as a Retrofit interface. Each method maps to one GET or
 * form-encoded POST and returns an RxJava Observable wrapping the server's Result envelope, so no
 * request runs until a caller subscribes. The methods share no state. Purchase calls for Google
 * Play, Alipay and WeChat sit beside result and notify calls that report an order's outcome by
 * orderId.
 */
package quavarix.android.framework.data.billing.service

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import quavarix.android.framework.data.billing.model.AlipayInfoModel
import quavarix.android.framework.data.billing.model.GiftHistoryModel
import quavarix.android.framework.data.billing.model.GoodsModel
import quavarix.android.framework.data.billing.model.WeiXinPurchaseModel
import quavarix.android.framework.data.billing.result.BalanceDataResult
import quavarix.android.framework.data.billing.result.GooglePlayOrderResult
import quavarix.android.framework.data.billing.result.GooglePurchaseResult
import quavarix.android.framework.data.billing.result.OrderDataResult
import quavarix.android.framework.data.common.model.CreateOrderModel
import quavarix.android.framework.data.common.model.VipOptionsModel
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result

interface BillingService {

    @GET("/billing/balance/wallet")
    fun balance(): Observable<Result<BalanceDataResult>>

    @FormUrlEncoded
    @POST("/billing/purchase/google-pay-order")
    fun billingPurchaseGooglePlay(@Field("itemId") itemId: String)
            : Observable<Result<GooglePlayOrderResult>>

    @FormUrlEncoded
    @POST("/billing/purchase/alipay")
    fun billingPurchaseAlipay(@Field("itemId") itemId: String)
            : Observable<Result<AlipayInfoModel>>


    @FormUrlEncoded
    @POST("billing/purchase/alipay-result")
    fun alipayResult(@Field("orderId") orderId: String, @Field("data") data: String)
            : Observable<Result<OrderDataResult>>


    @FormUrlEncoded
    @POST("/billing/purchase/weixin-result")
    fun wechatPayResult(@Field("orderId") orderId: String, @Field("code") code: Int? = null)
            : Observable<Result<OrderDataResult>>


    @FormUrlEncoded
    @POST("/billing/pay-notify/google/consume")
    fun consumePurchase(@Field("data[]") data: List<String>,
                        @Field("sign[]") sign: List<String>)
            : Observable<Result<GooglePurchaseResult>>


    @FormUrlEncoded
    @POST("/billing/pay-notify/google/fail")
    fun billingPayNotifyGoogleFail(@Field("orderId") orderId: String,
                                   @Field("code") code: String)
            : Observable<Result<Any>>


    @GET("/billing/purchase/android")
    fun billingPurchase(@Query("googlePay") googlePay: Boolean = false)
            : Observable<Result<ListResult<GoodsModel>>>

    @FormUrlEncoded
    @POST("/billing/purchase/weixin")
    fun billingPurchaseWeChat(@Field("itemId") itemId: String)
            : Observable<Result<WeiXinPurchaseModel>>


    @GET("/billing/gift/live-show")
    fun billingGiftLiveShow(@Query("liveShowId") liveShowId: String,
                            @Query("cursor") cursor: String?,
                            @Query("count") count: Int = 20)
            : Observable<Result<ListResult<GiftHistoryModel>>>


    @FormUrlEncoded
    @POST("/billing/vip/create-order")
    fun createOrder(@Field("id") id: String,
                    @Field("receiptType") receiptType: Int)
            : Observable<Result<CreateOrderModel>>


    @GET("/billing/vip/pay-page")
    fun getVipBilling()
            : Observable<Result<VipOptionsModel>>
}
