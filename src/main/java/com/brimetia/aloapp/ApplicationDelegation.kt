package com.brimetia.aloapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brimetia.aloapp.activity.FindYouAct
import com.brimetia.aloapp.activity.LocationAct
import com.brimetia.aloapp.api.common.service.BaseService
import com.brimetia.aloapp.api.contact.ContactService
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.push.PushSDKRegister
import com.brimetia.aloapp.sensorslog.CurrentPagePosition
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.contact.fragment.ContactListFragment
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity
import com.brimetia.live.liveshow.IAlohaApplication
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.brimetia.live.liveshow.event.RefreshContactListDataEvent
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import com.crashlytics.android.Crashlytics
import com.squareup.leakcanary.RefWatcher
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.common.model.RegionModel
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.storage.StoreManager

/**
 * What the live-show module asks of the app (AlohaLiveShow.with): the realtime connector, the
 * inbox's counts and sessions (ContactService), crash reports, the forced logout of an invalid
 * ticket, and the app's own screens (chat, region picker, greets, find-you).
 */
class ApplicationDelegation(override val application: Application, private val appApplication: AppApplication) : IAlohaApplication {

    private val contactService: ContactService
        get() = ContactService.newInstance(null)

    override fun initGrpc() {
        // The connector authenticates with the ticket, so it starts only for a logged-in user.
        if (!LocalStoreSettings.userTicket.get().isNullOrEmpty()) {
            GrpcConnectorService.start()
            PushNotificationManager.createChannel(application)
            bindPush()
        }
    }

    /**
     * Registers the device for push and hands the token to the server; a failed registration is
     * tried again while PushSDKRegister allows.
     */
    private fun bindPush() {
        PushSDKRegister.bindPush({ token ->
            NetworkStore().pushService.bindPushToken(token).subscribe({}, { logLazy { it } })
        }, {
            if (PushSDKRegister.tryConsumeRetry()) bindPush()
        })
    }

    override fun stopGrpc() {
        GrpcConnectorService.stop()
    }

    override fun onDestroy() {
        stopGrpc()
    }

    override fun newGreetMessage() {
        LocalStore.setGreetMessageCount(LocalStore.getGreetMessageCount() + 1)
    }

    override val greetMessageCount: Int
        get() = maxOf(contactService.greetMessageCount, LocalStore.getGreetMessageCount())

    override val currentChatSessionId: String?
        get() = appApplication.currentSessionId

    override val contactListFragment: Fragment
        get() = ContactListFragment()

    override fun cleanUnMatchPlaceholderUnReadCount() {
        contactService.list.filter { it.type == InboxSessionType.UnmatchPlaceholderSession }.forEach { it.unread = 0 }
    }

    /**
     * The unread messages of the inbox's sessions, or the count the last push gave before the
     * inbox is loaded.
     */
    override val unreadCount: Int
        get() = if (contactService.list.isEmpty()) LocalStore.getChatUnreadCount() else contactService.getOtherUnreadMessageCount(null)

    override fun getUnReadCountUnMatchForOtherSession(sessionId: String): Int {
        return contactService.getOtherUnreadMessageCount(sessionId)
    }

    override fun refreshContactData() {
        contactService.refreshAllData()
    }

    /**
     * Once the session is in, the inbox list and the badges show it.
     */
    override fun getNewSession(sessionId: String) {
        contactService.getSession(sessionId, object : BaseService.ServiceCallback {
            override fun success() {
                EventBus.getDefault().post(RefreshContactListDataEvent())
                EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
            }

            override fun failer() {}
        })
    }

    override fun clearContactCache() {
        contactService.list.clear()
        LocalStore.setChatUnreadCount(0)
        LocalStore.setGreetMessageCount(0)
    }

    override fun setCrashlyticesLog(msg: String) {
        Crashlytics.log(msg)
    }

    override fun setCrashlyticesUserInfo(user: UserModel) {
        Crashlytics.setUserIdentifier(user.id)
        Crashlytics.setUserName(user.name)
    }

    override fun setCrashlyticesEvent(contentName: String, contentType: String, contentId: String, attributeList: Map<String, String>?) {
        Crashlytics.log("$contentType $contentName $contentId ${attributeList ?: ""}")
    }

    /**
     * The server no longer accepts the ticket: the session is dropped here as on logout, and the
     * app starts again from the landing screen.
     */
    override fun invalidTicket(activity: Activity) {
        stopGrpc()
        clearContactCache()
        StoreManager.defaultStore.clearAll()
        RemoteStorage.clear()
        LaunchRouterActivity.starter(activity)
    }

    override fun getAppApplicationRefWatcher(context: Context): RefWatcher {
        return AppApplication.getRefWatcher(context) ?: RefWatcher.DISABLED
    }

    /**
     * The name of a region code in the region tree the match settings hold.
     */
    override fun getRegionName(regionCode: String): String? {
        fun find(regions: List<RegionModel>?): String? {
            regions?.forEach { region ->
                if (region.code == regionCode) return region.name
                find(region.regions)?.let { return it }
            }
            return null
        }
        return find(LocalStoreSettings.matchSettingResult.get()?.regions)
    }

    override fun getCurrentPage(context: Context): SensorPosition? {
        return CurrentPagePosition.resolvePosition(context)
    }

    override fun openAlohaActivity(activity: FragmentActivity?, name: OpenViewName, bundle: Bundle?) {
        activity ?: return
        // A private message (from a post, a profile or a match) opens the chat card with its user,
        // and with the post's card when it comes from a post.
        if (name == OpenViewName.StartPrivateMessage && bundle != null) {
            val feed = bundle.getModel(FeedModel::class.java)
            val user = bundle.getModel(UserModel::class.java) ?: feed?.user ?: return
            return ChatActivity.startChatFromFeed(activity, MessageSession(user), feed, 0L, bundle.getModel(SensorContext::class.java),
                    bundle.getModel(StaggeredRecommendContext::class.java), bundle.getString("MATCH_QUICK_MESSAGE"))
        }
        val target = if (name == OpenViewName.StartSelectAreaView) LocationAct::class.java else ChatActivity::class.java
        val intent = Intent(activity, target)
        bundle?.let { intent.putExtras(it) }
        if (name == OpenViewName.StartChatViewWithClearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.finish()
        }
        // The region picker answers its caller (ProfileAreaActivity) under request code 1.
        if (name == OpenViewName.StartSelectAreaView) activity.startActivityForResult(intent, 1) else activity.startActivity(intent)
    }

    override fun startGreetListActivity(activity: FragmentActivity) {
        GreetListActivity.start(activity)
    }

    override fun startFindYouActivity(activity: Activity, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(activity, FindYouAct::class.java)
        bundle?.let { intent.putExtras(it) }
        activity.startActivityForResult(intent, requestCode)
    }
}
