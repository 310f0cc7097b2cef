package com.brimetia.live.liveshow.ui.contact.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.inbox.model.InboxSessionModel
import com.brimetia.live.liveshow.data.inbox.model.UnMatchIntroductionModel
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.contact.viewholder.UnMatchIntroductionViewHolder
import com.brimetia.live.liveshow.ui.contact.viewholder.UnMatchSessionListViewHolder
import com.brimetia.live.liveshow.ui.main.event.ConfigChatPageUnreadCountEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_unmatch_session_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * The conversations with users this user has not matched, under the inbox's placeholder row.
 * Opening it tells the server they were seen; a row opens its chat.
 */
class UnMatchSessionListActivity : BaseActivity() {

    companion object {
        private const val OTHER_UNREAD_COUNT = "OTHER_UNREAD_COUNT"

        fun starter(context: Context?, sessionId: String, unread: Int?, otherUnreadCount: Int) {
            context ?: return
            context.startActivity(Intent(context, UnMatchSessionListActivity::class.java).putExtra(OTHER_UNREAD_COUNT, otherUnreadCount))
            overridePendingTransition(context)
        }
    }

    private var nextCursorId: String? = null

    private val sessionAdapter = object : BaseRecyclerAdapter() {
        init {
            typeList.add(UnMatchIntroductionModel::class.java)
            typeList.add(InboxSessionModel::class.java)
            modelList.add(UnMatchIntroductionModel())
            viewHolderConfig.itemClickCallback = { model -> (model as? InboxSessionModel)?.let { openChat(it) } }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder =
                (if (viewType == 0) UnMatchIntroductionViewHolder.creator(parent) else UnMatchSessionListViewHolder.creator(parent))
                        .apply { bindViewClickEvent(viewHolderConfig) }
    }

    private val loadMoreListener by lazy { LoadMoreListener { nextCursorId?.takeIf { it.isNotEmpty() }?.let { loadSessions(it) } } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unmatch_session_list)
        unMatchSessionTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        unMatchSessionRecyclerView.layoutManager = LinearLayoutManager(this)
        unMatchSessionRecyclerView.adapter = sessionAdapter
        unMatchSessionRecyclerView.addOnScrollListener(loadMoreListener)
        addDisposable(networkStore.contactService.inboxSessionUnMatchClose()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ AlohaLiveShow.applicationHelper.cleanUnMatchPlaceholderUnReadCount() }, {}))
    }

    override fun onResume() {
        super.onResume()
        loadSessions(null)
    }

    /**
     * A null cursor reloads the list from its first page.
     */
    private fun loadSessions(cursor: String?) {
        loadMoreListener.setLoading(true)
        addDisposable(networkStore.contactService.getContactList(cursor, unmatchOnly = true)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (cursor == null) {
                        sessionAdapter.modelList.retainAll { it is UnMatchIntroductionModel }
                    }
                    sessionAdapter.addModels(result.list)
                    sessionAdapter.notifyDataSetChanged()
                    nextCursorId = result.nextCursorId
                    loadMoreListener.setLoading(false)
                }, {
                    loadMoreListener.setLoading(false)
                    ResultErrorHandler.handle(it, startRequestContext)
                }))
    }

    private fun openChat(model: InboxSessionModel) {
        val sensorContext = SensorContext(SensorPosition.MessageDetail, SensorPosition.UnmatchedMessage, SensorPosition.Message,
                LoggerModuleInfo(ActionLog.ActionLogModule.Inbox, null, null), SensorScene.Chat)
        ChatActivity.startChatForResult(this, MessageSession(model.sender), intent.getIntExtra(OTHER_UNREAD_COUNT, 0),
                0, true, InboxSessionType.UnmatchSession.type, sensorContext)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigChatPageUnreadCountEvent) {
        loadSessions(null)
    }
}
