package quavarix.android.framework.network

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import quavarix.android.framework.data.billing.service.BillingService
import quavarix.android.framework.data.common.service.CommonService
import quavarix.android.framework.data.feed.service.FeedService
import quavarix.android.framework.data.location.LocationService
import quavarix.android.framework.data.user.service.UserService
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The app's HTTP client and services. Every request goes to the server that
 * LocalStoreSettings.baseUrl names when it is sent (BaseUrlModel's defaults when unset), and
 * carries the user's ticket and the device's ids.
 */
object RemoteStorage {

    @get:JvmName("instance")
    val instance: RemoteStorage
        get() = this

    fun getInstance(): RemoteStorage = this

    private fun urls(): BaseUrlModel = LocalStoreSettings.baseUrl.value ?: BaseUrlModel()

    private var headers: Map<String, String>? = null

    /**
     * The device's headers are built once and kept until clear() or onDeviceRegistered() drops
     * them; the ticket is read for each request, so a login or logout takes effect at once.
     */
    fun requestHeaders(): Map<String, String> = (headers ?: mapOf(
            "guid" to GUID.guid,
            "deviceId" to (LocalStoreSettings.deviceId.value ?: ""),
            "channel" to AppInfoProvider.getChannel(),
            "User-Agent" to (AppInfoProvider.getClientAgent() ?: "")
    ).also { headers = it }) + ("ticket" to (LocalStoreSettings.userTicket.value ?: ""))

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val api = urls().urlPrefixApi.toHttpUrl()
            val request = chain.request()
            val url = request.url.newBuilder().scheme(api.scheme).host(api.host).port(api.port).build()
            chain.proceed(request.newBuilder().url(url).apply {
                requestHeaders().forEach { (name, value) -> header(name, value) }
            }.build())
        }.build()
    }

    fun httpClient(): OkHttpClient = okHttpClient

    /**
     * A builder on the client, with no converter or call adapter yet. Its base is only a
     * placeholder: the client sends each request to the server that the setting names then.
     */
    fun retrofitBuilder(): Retrofit.Builder = Retrofit.Builder().baseUrl(BaseUrlModel().urlPrefixApi).client(httpClient())

    @JvmField
    val retrofit: Retrofit = retrofitBuilder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    val userService: UserService by lazy { retrofit.create(UserService::class.java) }
    val commonService: CommonService by lazy { retrofit.create(CommonService::class.java) }
    val billingService: BillingService by lazy { retrofit.create(BillingService::class.java) }
    val locationService: LocationService by lazy { retrofit.create(LocationService::class.java) }
    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }
    val feedService: FeedService by lazy { retrofit.create(FeedService::class.java) }

    fun userService(): UserService = userService
    fun feedService(): FeedService = feedService
    fun commonService(): CommonService = commonService
    fun billingService(): BillingService = billingService
    fun locationService(): LocationService = locationService
    fun apiService(): ApiService = apiService

    /** Mutes (ban) or unmutes a viewer in a live show. */
    fun ban(liveShowId: String, userId: String) = apiService.ban(liveShowId, userId)
    fun unBan(liveShowId: String, userId: String) = apiService.unBan(liveShowId, userId)

    /**
     * The web pages' address, with no slash at its end.
     */
    fun baseUrl(): String = urls().urlPrefixWww
    fun getDomain(): String = urls().urlPrefixWww
    fun getStableUrl(): String = urls().urlPrefixWww

    /**
     * Where LoggerSender sends its datagrams.
     */
    fun getLogServerHost(): String = urls().addrLog

    /**
     * Asks for the current server addresses before the user signs in.
     */
    fun prefetch() = RemoteUrlRequest.requestRootUrl()

    /**
     * On logout: drops the requests in flight and the headers of the old user.
     */
    fun clear() {
        okHttpClient.dispatcher.cancelAll()
        headers = null
    }

    fun onDeviceRegistered() {
        headers = null
    }

    fun isGoogleFacebook(): Boolean = AppInfoProvider.getChannel().contains("GooglePlay")

    fun getWxApi(context: Context): IWXAPI? =
            WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).apply { registerApp("YOUR_WECHAT_APP_ID") }

    fun getWXApi(context: Context): IWXAPI? = getWxApi(context)
}
