/*
 * Supplies the objects the classes listed in injects depend on. A message serializer is given a
 * type name for each InboxMessage DTO class, and Gson is built with that serializer as the adapter
 * for InboxMessageDTO. Retrofit converts bodies with that Gson, and the three API interfaces are
 * Retrofit proxies. The serializer, Gson and the APIs are singletons per graph, but Retrofit is
 * not, so each API builds from a separate client that shares the same Gson. The module asks for a
 * Context it does not provide, so it works only in a graph that also holds a module binding
 * Context, for example through RootModule.
 */
package com.brimetia.aloapp.inject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brimetia.aloapp.AppApplication;
import com.brimetia.aloapp.activity.FindYouAct;
import com.brimetia.aloapp.activity.LocationAct;
import com.brimetia.aloapp.activity.LocationForFeedAct;
import com.brimetia.aloapp.adapter.FindYouAdapter;
import com.brimetia.aloapp.adapter.LocationAdapter;
import com.brimetia.aloapp.adapter.LocationListAdapter;
import com.brimetia.aloapp.api.chat.SessionAPI;
import com.brimetia.aloapp.api.chat.SessionMessageService;
import com.brimetia.aloapp.api.common.service.AbsBaseService;
import com.brimetia.aloapp.api.contact.ContactAPI;
import com.brimetia.aloapp.api.contact.ContactService;
import com.brimetia.aloapp.beans.search.FindYouService;
import com.brimetia.aloapp.data.greet.service.GreetListService;
import com.brimetia.aloapp.data.greet.service.SendGreetListService;
import com.brimetia.aloapp.model.InboxMessageSerializer;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.model.dto.InboxMessageAudioDTO;
import com.brimetia.aloapp.model.dto.InboxMessageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageEmotionDTO;
import com.brimetia.aloapp.model.dto.InboxMessageImageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageLbsDTO;
import com.brimetia.aloapp.model.dto.InboxMessageNoticeDTO;
import com.brimetia.aloapp.model.dto.InboxMessagePostRefererDTO;
import com.brimetia.aloapp.model.dto.InboxMessageRichDTO;
import com.brimetia.aloapp.model.dto.InboxMessageSnapImageDTO;
import com.brimetia.aloapp.model.dto.InboxMessageSnapTextDTO;
import com.brimetia.aloapp.model.dto.InboxMessageTextDTO;
import com.brimetia.aloapp.model.dto.InboxMessageTimestampDTO;
import com.brimetia.aloapp.presenters.AbsPresenter;
import com.brimetia.aloapp.presenters.chat.ChatPresenter;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.presenters.contact.ContactListPresenter;
import com.brimetia.aloapp.ui.base.BaseListFragment;
import com.brimetia.aloapp.ui.chat.activity.ChatActivity;
import com.brimetia.aloapp.ui.chat.fragment.CheckImageFragment;
import com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment;
import com.brimetia.aloapp.ui.chat.fragment.UnpackMessageFragment;
import com.brimetia.aloapp.ui.chat.layout.ChatMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.EmoJiMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.ImageMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.NoticeMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.PostRefererMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.RichMessageLayout;
import com.brimetia.aloapp.ui.chat.layout.TimeStampMessageLayout;
import com.brimetia.aloapp.ui.contact.fragment.ContactListFragment;
import com.brimetia.aloapp.ui.contact.layout.ContactItemLayout;
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity;
import com.brimetia.aloapp.ui.greet.fragment.GreetListFragment;
import com.brimetia.aloapp.ui.greet.fragment.SendGreetListFragment;
import com.brimetia.aloapp.ui.greet.layout.GreetListItemLayout;
import com.brimetia.aloapp.ui.greet.layout.SendGreetListItemLayout;
import com.brimetia.aloapp.ui.greet.presenter.GreetListPresenter;
import com.brimetia.aloapp.ui.greet.presenter.SendGreetListPresenter;
import com.brimetia.aloapp.widget.commom.BaseListLayout;
import com.brimetia.live.liveshow.ui.feed.view.AtOnePopup;
import com.brimetia.live.liveshow.ui.feed.view.AtOnePopup2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import quavarix.android.framework.network.RemoteStorage;

/**
 * complete = false permits the unresolved Context dependency. library = true keeps unused
 * providers from being reported. Every class added to injects must also appear in the adapter's
 * INJECTS before Injector.inject can be used on it.
 */
@dagger.Module(
        complete = false,
        injects = {
                LocationAct.class,
                LocationAdapter.class,
                LocationListAdapter.class,
                LocationForFeedAct.class,
                FindYouAct.class,
                FindYouAdapter.class,
                AtOnePopup.class,
                AtOnePopup2.class,
                AbsPresenter.class,

                //contact
                AbsBaseService.class,
                BaseListPresenter.class,
                BaseListFragment.class,
                BaseListLayout.class,
                ContactListFragment.class,
                ContactListPresenter.class,
                ContactService.class,
                ContactItemLayout.class,
                //Chat
                ChatPresenter.class,
                SessionMessageService.class,
                ChatActivity.class,
                ChatMessageLayout.class,
                ImageMessageLayout.class,
                RichMessageLayout.class,
                TimeStampMessageLayout.class,
                NoticeMessageLayout.class,
                PostRefererMessageLayout.class,
                UnpackMessageFragment.class,
                EmoJiMessageLayout.class,
                //GreetList
                GreetListFragment.class,
                GreetListService.class,
                GreetListPresenter.class,
                GreetListItemLayout.class,
                GreetListActivity.class,
                //SendGreetList
                SendGreetListFragment.class,
                SendGreetListPresenter.class,
                SendGreetListService.class,
                SendGreetListItemLayout.class,

                CheckImageFragment.class,
                MessageSession.class,
                PreviewImageFragment.class,
                AppApplication.class,
        },
        library = true
)
public class AlohaModule {
    private final String TAG = AlohaModule.class.getSimpleName();

    @Provides
    @Singleton
    InboxMessageSerializer provideMessageDeserializer() {
        // Built once per graph because of @Singleton, so every registration below happens once.
        InboxMessageSerializer deserializer = new InboxMessageSerializer();

        Log.d(TAG, "注册反序列化Message的类型");
        // Each call pairs a type name with the DTO class it maps to. A new message DTO needs its
        // own line here. The notice and screen-capture notice names both map to
        // InboxMessageNoticeDTO.
        deserializer.registerContentType("inboxMessagePostReferer", InboxMessagePostRefererDTO.class);
        deserializer.registerContentType("inboxMessageRich", InboxMessageRichDTO.class);
        deserializer.registerContentType("inboxMessageText", InboxMessageTextDTO.class);
        deserializer.registerContentType("inboxMessageImage", InboxMessageImageDTO.class);
        deserializer.registerContentType("inboxMessageAudio", InboxMessageAudioDTO.class);
        deserializer.registerContentType("inboxMessageEmotion", InboxMessageEmotionDTO.class);
        deserializer.registerContentType("inboxMessageLbs", InboxMessageLbsDTO.class);
        deserializer.registerContentType("inboxMessageSnapImage", InboxMessageSnapImageDTO.class);
        deserializer.registerContentType("inboxMessageSnapText", InboxMessageSnapTextDTO.class);
        deserializer.registerContentType("inboxMessageTimestamp", InboxMessageTimestampDTO.class);
        deserializer.registerContentType("inboxMessageNotice", InboxMessageNoticeDTO.class);
        deserializer.registerContentType("inboxMessageScreenCaptureNotice", InboxMessageNoticeDTO.class);
        return deserializer;
    }

    @Provides
    @Singleton
    Gson provideGson(InboxMessageSerializer messageDeserializer) {
        // A fresh builder, so the only custom adapter in the resulting Gson is the message
        // serializer.
        GsonBuilder gsonBuilder = new GsonBuilder();

        Log.d(TAG, "注册含有子类的反序列化");
        // Gson applies an adapter registered this way only where the declared type is exactly
        // InboxMessageDTO. A field declared as a subclass, such as InboxMessageTextDTO, does not
        // go through it.
        gsonBuilder.registerTypeAdapter(InboxMessageDTO.class, messageDeserializer);
        return gsonBuilder.create();
    }

    // There is no @Singleton here, so Dagger calls this method every time Retrofit is requested.
    @Provides
    Retrofit provideRestAdapter(Gson gson, Context context) {
        // The builder starts from the shared RemoteStorage client, with no converter yet, so this
        // Gson one (and its message deserializer) reads every reply. Calls adapted by
        // RxJava2CallAdapterFactory subscribe on Schedulers.io(); enqueued calls answer on the main
        // thread, as Retrofit does on Android, also where it does not detect Android.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = RemoteStorage.INSTANCE.retrofitBuilder().addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson)).callbackExecutor(mainHandler::post).build();
        return retrofit;
    }

    @Provides
    @Singleton
    FindYouService provideFindYouService(Retrofit retrofit) {
        // Retrofit.create returns a proxy implementing the interface. It throws
        // IllegalArgumentException if FindYouService is not an interface.
        return retrofit.create(FindYouService.class);
    }

    @Provides
    @Singleton
    ContactAPI provideContectAPI(Retrofit retrofit) {
        // Built from the same Gson, so replies typed as InboxMessageDTO pass through the message
        // serializer here too.
        return retrofit.create(ContactAPI.class);
    }

    @Provides
    @Singleton
    SessionAPI provideSessionAPI(Retrofit retrofit) {
        // Like the other APIs, it is created once per graph from the Retrofit handed in by the
        // linked binding.
        return retrofit.create(SessionAPI.class);
    }
}
