/*
 * Builds the app's network API clients and hands them out, each one created the first time it is
 * read. A single Retrofit instance is derived from the shared RemoteStorage builder and given a
 * custom Gson, and the app's own service interfaces are generated from it. The framework services
 * (user, billing, location, common, feed) come ready-made from RemoteStorage instead. Because
 * every property is lazy, nothing is built until a service is first read, and from then on all
 * generated services share the same Gson and Retrofit.
 */
package com.brimetia.live.liveshow.store

import com.brimetia.live.liveshow.data.inbox.service.ContactService
import com.brimetia.live.liveshow.data.inbox.service.GreetSettingService
import com.brimetia.live.liveshow.data.live.service.LiveShowService
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.data.match.service.MatchService
import com.brimetia.live.liveshow.data.notify.service.NotifyService
import com.brimetia.live.liveshow.data.publish.PublishService
import com.brimetia.live.liveshow.data.push.service.PushService
import com.brimetia.live.liveshow.data.search.SearchService
import com.brimetia.live.liveshow.ui.push.services.NewPushServices
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import quavarix.android.framework.data.billing.service.BillingService
import quavarix.android.framework.data.common.service.CommonService
import quavarix.android.framework.data.feed.service.FeedService
import quavarix.android.framework.data.location.LocationService
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.data.user.service.UserService
import quavarix.android.framework.network.RemoteStorage
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.brimetia.live.liveshow.data.notify.model.AbsNotifyModel
import com.brimetia.live.liveshow.data.notify.model.NotifyType
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.framework.gson.InboxSessionJsonDeserializer
import com.brimetia.live.liveshow.framework.gson.MatchFilterTypeAdapter
import com.brimetia.live.liveshow.framework.gson.NotifyJsonDeserializer
import com.brimetia.live.liveshow.framework.gson.NotifyTypeAdapter
import com.brimetia.live.liveshow.framework.gson.ProfileActionJsonDeserializer
import com.brimetia.live.liveshow.framework.gson.PushJsonDeserializer
import com.brimetia.live.liveshow.ui.liveshow.action.Action

class NetworkStore {

    /**
     * RemoteStorage.instance is fetched only when a framework service or the Retrofit builder
     * first needs it.
     */
    private val remoteStorage: RemoteStorage by lazy {
        RemoteStorage.instance
    }

    /**
     * This Gson is public and is the same instance the converter uses, so JSON parsed by hand with
     * it decodes the same way as Retrofit responses. registerTypeAdapter binds each adapter to
     * that exact class only, so a subclass of a registered type falls back to Gson's default
     * handling.
     */
    val gson: Gson by lazy {
        GsonBuilder()
                .registerTypeAdapter(AbsNotifyModel::class.java, NotifyJsonDeserializer())
                .registerTypeAdapter(PushModel::class.java, PushJsonDeserializer())
                .registerTypeAdapter(NotifyType::class.java, NotifyTypeAdapter())
                .registerTypeAdapter(MatchFilterModel.MatchFilterType::class.java, MatchFilterTypeAdapter())
                .registerTypeAdapter(InboxSessionType::class.java, InboxSessionJsonDeserializer())
                .registerTypeAdapter(Action::class.java, ProfileActionJsonDeserializer())
                .create()
    }

    private val retrofit: Retrofit by lazy {
        // builder: add Gson converter factory, add RxJava2 call adapter factory, then build
        with(remoteStorage.retrofitBuilder()) {
            // Passing gson here forces it to be built the first time Retrofit is built.
            addConverterFactory(GsonConverterFactory.create(gson))
            // Calls made through these services subscribe on the io scheduler by default, so
            // callers don't need subscribeOn, but they still need observeOn to get results on
            // another thread.
            addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            build()
        }
    }

    /**
     * The first read of any retrofit.create property here builds Retrofit, and Gson with it.
     * Kotlin's default lazy is synchronized, so concurrent first reads still produce one instance.
     */
    val liveShowService: LiveShowService by lazy {
        retrofit.create(LiveShowService::class.java)
    }

    val pushService: PushService by lazy {
        retrofit.create(PushService::class.java)
    }

    /**
     * These clients are configured inside RemoteStorage, not with the Gson adapters registered
     * above.
     */
    val userService: UserService by lazy {
        remoteStorage.userService()
    }

    val billingService: BillingService by lazy {
        remoteStorage.billingService()
    }

    val locationService: LocationService by lazy {
        remoteStorage.locationService()
    }

    val commonService: CommonService by lazy {
        remoteStorage.commonService()
    }

    val uploadService: PublishService by lazy {
        retrofit.create(PublishService::class.java)
    }

    val connectService: ConnectService by lazy {
        retrofit.create(ConnectService::class.java)
    }

    val matchService: MatchService by lazy {
        retrofit.create(MatchService::class.java)
    }

    val feedService: FeedService by lazy {
        remoteStorage.feedService()
    }

    val notifyService: NotifyService by lazy {
        retrofit.create(NotifyService::class.java)
    }

    val searchService: SearchService by lazy {
        retrofit.create(SearchService::class.java)
    }

    val contactService: ContactService by lazy {
        retrofit.create(ContactService::class.java)
    }

    val greetSettingService: GreetSettingService by lazy {
        retrofit.create(GreetSettingService::class.java)
    }

    /**
     * This one is generated by the same Retrofit as pushService, so both share the converter and
     * the scheduler.
     */
    val newPushSettingService: NewPushServices by lazy {
        retrofit.create(NewPushServices::class.java)
    }
}
