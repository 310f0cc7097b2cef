package com.brimetia.live.liveshow.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import com.brimetia.live.liveshow.data.notify.model.NewAlohaNotifyModel
import com.brimetia.live.liveshow.data.notify.result.NotifyListResult
import com.brimetia.live.liveshow.sensorslog.SensorsProfileLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.adapter.UserListAdapter
import com.brimetia.live.liveshow.view.widget.AlohaSwipeRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.PushLogAction
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

class NewAlohaNotifyFragment : BaseFragment() {

    private var startValue = 0
    private var unReadCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_aloha_notify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.newAlohaNotifyRecyclerView).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
            addOnScrollListener(loadMoreListener)
        }
        requireView().findViewById<AlohaSwipeRefreshLayout>(R.id.newAlohaNotifyRefreshLayout).run {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Takes the unread snapshot before reloading, for the same reason as in
                    // setUserVisibleHint.
                    unReadCount = LocalStore.getNotifyAlohaCount()
                    getData()
                }
            })
        }
        val systemPushLayout = requireView().findViewById<SystemPushLayout>(R.id.newAlohaNotifySystemPushLayout)
        val openPushText = getString(R.string.open_push_inorder_to_new_aloha)
        systemPushLayout.setContent(openPushText)
        requireView().findViewById<SystemPushLayout>(R.id.newAlohaNotifySystemPushLayout).gotoOpenCallBack = {
            PushLogAction.instance.logOpenPushAlertClick(ActionLog.ActionLogModule.Notify,
                    true,NotifyOptionEnum.NewAlohaNotify.value)
            SystemPushSetting.gotoSystemPushSetting(context)
        }

        requireView().findViewById<SystemPushLayout>(R.id.newAlohaNotifySystemPushLayout).notYetCallBack = {
            PushLogAction.instance.logOpenPushAlertClick(ActionLog.ActionLogModule.Notify,
                    false,NotifyOptionEnum.NewAlohaNotify.value)
            // Choosing "not yet" hides the prompt and resets the stored push setting.
            requireView().findViewById<SystemPushLayout>(R.id.newAlohaNotifySystemPushLayout).visibility = View.GONE
            SystemPushSetting.resetSystemPushSetting()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        val recyclerView = view?.findViewById<RecyclerView>(R.id.newAlohaNotifyRecyclerView)
        val layoutManager = recyclerView?.layoutManager
        // Falls back to 0 when the view or its layout manager is not there yet.
        val firstPosition = if (layoutManager is LinearLayoutManager) {
            layoutManager.findFirstVisibleItemPosition()
        } else {
            0
        }

        // Reloads when the list holds only the footer, or when the user is at or near the top and
        // new alohas are pending. A position of -1 (no visible rows) also passes the <= 1 check.
        if (isVisibleToUser && (mAdapter.modelList.all { it is FooterViewModel } || (firstPosition <= 1 && LocalStore.getNotifyAlohaCount() > 0))) {
            getData()
        }

        if (isVisibleToUser) {
            // The count is captured here because markAllNotifyReaded sets the stored count to 0
            // once a load succeeds. configItemBackground needs the value from before that.
            unReadCount = LocalStore.getNotifyAlohaCount()
        }

    }

    var lastCursorId: String? = null

    private fun clearUnreadNotify() {
        LocalStore.setNotifyAlohaCount(0)
        // The total notify count is rebuilt from the post-like counts alone, now that the aloha
        // count is 0.
        LocalStore.setNotifyCount(LocalStore.getNotifyPostLikeCount() + LocalStore.getNotifyWithoutAlohaPostLikeCount())
        val notifyPagerActivity = activity as? NotifyPagerActivity
        notifyPagerActivity?.showUnreadCount(0, LocalStore.getNotifyAlohaCount())

    }

    var notifyType: String? = null

    private fun markAllNotifyReaded() {
        clearUnreadNotify()
        // notifyType comes from the last result. It is cleared after a successful call, so the
        // same type is not cleared again until a new load sets it.
        if (notifyType != null) {
            val disposable = networkStore.notifyService.clearNotify(notifyType)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Any> {
                        notifyType = null
                    }, Consumer<Throwable> {
                        ResultErrorHandler.handle(it, startRequestContext)
                    })
            disposable?.let { addDisposable(it) }
        }
    }

    /**
     * 插入系统弹窗推送
     */

    fun insertSystemPushPrompt() {
        var systemPushSetting = LocalStoreSettings.newAlohaSystemPushSetting.get()
        // Defaults are used when nothing is stored. The setting is written back after the prompt
        // call.
        if (systemPushSetting == null) {
            systemPushSetting = SystemPushSettingModel()
        }
        SystemPushSetting.showSystemPushPrompt(context, requireView().findViewById<SystemPushLayout>(R.id.newAlohaNotifySystemPushLayout),
                systemPushSetting, LocalStore.getNotifyAlohaCount(), ActionLog.ActionLogModule.Notify,
                NotifyOptionEnum.NewAlohaNotify.value
        )
        LocalStoreSettings.newAlohaSystemPushSetting.set(systemPushSetting)
    }

    fun getData(cursor: String? = null) {
        val disposable = networkStore.notifyService.newAloha(cursor)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action {
                    requireView().findViewById<AlohaSwipeRefreshLayout>(R.id.newAlohaNotifyRefreshLayout).isRefreshing = false
                })
                .subscribe(
                        Consumer<NotifyListResult<NewAlohaNotifyModel>> { result ->
                            this.lastCursorId = result.nextCursorId
                            notifyType = result.type
                            // A null cursor means the first page or a refresh. The list is rebuilt
                            // and gets a fresh footer.
                            if (cursor == null) {
                                mAdapter.modelList.clear()
                                insertSystemPushPrompt()
                                mAdapter.modelList.add(FooterViewModel())
                            }
                            // A null or empty cursor means there are no further pages, so the
                            // loading footer is dropped.
                            if (lastCursorId.isNullOrEmpty()) {
                                mAdapter.removeFootView()
                            }
                            // This records the last index before the new page is appended, so
                            // configItemBackground knows where the page begins.
                            startValue = mAdapter.modelList.lastIndex
                            result.list?.let { it1 -> mAdapter.addModels(it1) }
                            // Shows a placeholder row when nothing at all was loaded.
                            if (mAdapter.modelList.size == 0) {
                                mAdapter.addModel(EmptyNotifyHolderModel(context?.getString(R.string.new_flower_empty_title)))
                            }
                            // Only later pages need unread backgrounds to be re-applied.
                            if (null != cursor) {
                                configItemBackground()
                            }
                            mAdapter.notifyDataSetChanged()
                            loadMoreListener.setLoading(false)
                            // Every successful load marks everything read, both in local counts
                            // and on the server.
                            markAllNotifyReaded()
                        }, Consumer<Throwable> { t ->
                    logLazy { t }
                    loadMoreListener.setLoading(false)
                    ResultErrorHandler.handle(t, activity)
                })
        disposable?.let { addDisposable(it) }
    }

    companion object {
        const val numbersOfPage = 30
    }

    private val mAdapter by lazy {
        UserListAdapter().apply {
            // The footer is present from the start, before the first response arrives.
            addModel(FooterViewModel())
            viewHolderConfig.setOnItemClickListener { data ->
                if (data is NewAlohaNotifyModel) {
                    // Marks the clicked item read locally and redraws only that row.
                    data.unread = false
                    val indexOf = modelList.indexOf(data)
                    notifyItemChanged(indexOf)
                    LoggerSender.instance.logJump2Profile(ActionLog.ActionLogModule.Notify, data.fromUser.userId())
                    val p = LoggerModuleInfo(ActionLog.ActionLogModule.Notify, ActionLog.ActionLogModule.Unknown, ActionLog.ActionLogModule.Unknown)
                    val epc = ProfileSensorContext(ViewProfilePrefer.NotifyLikeToProfile.value, null, data.fromUser.me, SensorPosition.NotifyAloha, SensorPosition.Unknown, p, SensorScene.NewFollower)
                    SensorsProfileLog.notifyFollowerClick(data.fromUser.userId())
                    ProfileActivity.starter(activity, data.fromUser, epc)
                }
            }
        }
    }
    val loadMoreListener by lazy {
        LoadMoreListener {
            // Further pages load only while a cursor from the previous response exists.
            lastCursorId?.takeIf { it.isNotEmpty() }?.let { getData(it) }
        }
    }


    private fun configItemBackground() {
        // Unread highlighting only applies when the unread count is larger than one page of 30 and
        // the page just appended starts inside the unread range. Rows from startValue up to
        // min(lastIndex, unReadCount) are marked unread. For example, with unReadCount 45,
        // startValue 31 and lastIndex 61, indices 31 to 44 are marked.
        if (unReadCount > numbersOfPage && startValue <= unReadCount) {
            val min = Math.min(mAdapter.modelList.lastIndex, unReadCount)
            for (index in startValue until min) {
                val data = mAdapter.modelList[index];
                if (data is NewAlohaNotifyModel) {
                    data.unread = true;
                }
            }
        }
    }
}
