package com.brimetia.live.liveshow.ui.contact.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.ui.contact.adapter.FragmentPagerAdapter
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.event.ConfigChatPageUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment
import com.brimetia.live.liveshow.ui.user.common.UserListFragment
import com.brimetia.live.liveshow.view.widget.TitleStyle
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_contact_pager.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.UserMatchListResult
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.ChatLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.util.UrlUtils
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

/**
 * The main screen's Message tab: the inbox, and the contacts (new matches, recently active). A
 * route names the page (Message, Greet, Contact), and a Contact route's path names the contact
 * list.
 */
class ContactPagerFragment : BaseMainPageFragment() {

    companion object {
        fun newIntentForUrlJumper(context: Context, type: ChatPagerType, path: String? = null): Intent {
            return MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Contact, UrlUtils.appendPath(type.pagerName, path))
        }
    }

    /**
     * Message and Greet show the inbox (Greet opens the greet list over it), Contact the contacts.
     */
    enum class ChatPagerType(override val pagerName: String, override val pagerIndex: Int) : PagerAttributeInterface {
        Message("Message", 0),
        Greet("Greet", 0),
        Contact("Contact", 1)
    }

    private var contactListPagerFragment: ListFragmentPagerFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_contact_pager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.setViewPaddingStatusBar(contactTitleLayout)
        val contacts = ListFragmentPagerFragment.newInstance(contactList { networkStore.userService.userMatchLikedClosest(it) },
                contactList { networkStore.userService.userMatchLikedNewest(it) },
                contactList { networkStore.userService.userMatchLikedActive(it) },
                1, getString(R.string.chat_contact_newest))
        contactListPagerFragment = contacts
        contactViewPager.adapter = FragmentPagerAdapter(childFragmentManager,
                listOf(AlohaLiveShow.applicationHelper.contactListFragment, contacts))
        contactViewPagerTitleLayout.initViewPagerTitleData(TitleStyle(listOf(getString(R.string.chat_messages), getString(R.string.chat_contacts))),
                contactViewPager, 0)
        contactViewPagerTitleLayout.setTabClickCallBack {
            if (it == 0) ChatLogAction.logInboxNavClick() else ChatLogAction.logInboxContactClick()
        }
        refreshUnreadCount()
    }

    /**
     * A route is handled whenever the page resumes, so one handed to the page already made (the
     * main screen's onNewIntent, which onResume follows) selects its page too.
     */
    override fun onResume() {
        super.onResume()
        handleUrlJumper()
    }

    private fun contactList(request: (String?) -> Observable<Result<UserMatchListResult<UserModel>>>) =
            UserListFragment().apply {
                viewConfig = ViewHolderConfig().apply { itemClickCallback = { model -> (model as? UserModel)?.let { openChat(it) } } }
                getUserMatchList = request
            }

    private fun openChat(user: UserModel) {
        val sensorContext = SensorContext(SensorPosition.MessageDetail, SensorPosition.Message, SensorPosition.Message,
                LoggerModuleInfo(ActionLog.ActionLogModule.Inbox, null, null), SensorScene.Chat)
        activity?.let { ChatActivity.startChatForResult(it, MessageSession(user), 0, 0, true, InboxSessionType.InboxSession.type, sensorContext) }
    }

    /**
     * Greet also opens the greet list; Contact hands the route's path on to the contacts.
     */
    private fun handleUrlJumper() {
        handleUrlForJumper(mutableListOf(
                RouterUrlModel(ChatPagerType.Message) { index ->
                    PushNotificationManager.clearPush(PushType.InboxMessageNew)
                    contactViewPager.setCurrentItem(index, false)
                    null
                },
                RouterUrlModel(ChatPagerType.Greet) { index ->
                    contactViewPager.setCurrentItem(index, false)
                    (activity as? FragmentActivity)?.let { AlohaLiveShow.applicationHelper.startGreetListActivity(it) }
                    null
                },
                RouterUrlModel(ChatPagerType.Contact) { index ->
                    contactViewPager.setCurrentItem(index, false)
                    contactListPagerFragment
                }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigChatPageUnreadCountEvent) {
        refreshUnreadCount()
    }

    private fun refreshUnreadCount() {
        val count = if (AlohaLiveShow.checkApplicationHelperIsInitialized()) AlohaLiveShow.applicationHelper.unreadCount else 0
        contactViewPagerTitleLayout?.showUnreadView(0, count > 0, count)
    }

    override fun getCurrentAppStartOrEndPageName(): SensorPosition? = SensorPosition.Message
}
