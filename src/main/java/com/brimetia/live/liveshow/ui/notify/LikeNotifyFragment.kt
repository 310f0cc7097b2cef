package com.brimetia.live.liveshow.ui.notify

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.view.widget.AlohaSwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.logger.actions.PushLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * 有人赞了我
 *
 */
class LikeNotifyFragment : DynamicNotifyFragment() {

    override fun initNotifySystemLayout() {
        requireView().findViewById<AlohaSwipeRefreshLayout>(R.id.dynamicNotifyRefreshLayout).setOnRefreshListener {
            unReadCount = LocalStore.getNotifyPostLikeCount()
            getData()
        }
        requireView().findViewById<SystemPushLayout>(R.id.dynamicNotifySystemLayout).setContent(
            getString(R.string.open_push_inorder_to_new_gotLike))

        requireView().findViewById<SystemPushLayout>(R.id.dynamicNotifySystemLayout).gotoOpenCallBack = {
            PushLogAction.logOpenPushAlertClick(
                ActionLog.ActionLogModule.Notify, true,
                NotifyOptionEnum.LikeNotify.value
            )
            SystemPushSetting.gotoSystemPushSetting(context)
        }

        requireView().findViewById<SystemPushLayout>(R.id.dynamicNotifySystemLayout).notYetCallBack = {
            PushLogAction.logOpenPushAlertClick(
                ActionLog.ActionLogModule.Notify, false,
                NotifyOptionEnum.LikeNotify.value
            )
            requireView().findViewById<SystemPushLayout>(R.id.dynamicNotifySystemLayout).visibility = View.GONE
            SystemPushSetting.resetSystemPushSetting()
        }

    }

    override fun clearUnreadNotify() {
        LocalStore.setNotifyPostLikeCount(0)
        LocalStore.setNotifyCount(LocalStore.getNotifyWithoutAlohaPostLikeCount() + LocalStore.getNotifyAlohaCount())
        (activity as? NotifyPagerActivity)?.showUnreadCount(2, LocalStore.getNotifyPostLikeCount())
    }

    override fun currentFragmentVisibleToUser(isVisibleToUser: Boolean) {
        val layoutManager = (view?.findViewById<RecyclerView>(R.id.dynamicNotifyRecyclerView)?.layoutManager)
        val firstItemPosition = if (layoutManager is LinearLayoutManager) {
            layoutManager.findFirstVisibleItemPosition()
        } else {
            0
        }
        if (isVisibleToUser && (mAdapter.modelList.all { it is FooterViewModel } ||
                    (LocalStore.getNotifyPostLikeCount() > 0 && firstItemPosition <= 1))
        ) {
            getData()
        }
        if (isVisibleToUser) {
            unReadCount = LocalStore.getNotifyPostLikeCount()
        }
    }

    override fun insertSystemPushPrompt() {
        val pushSettingModel = (LocalStoreSettings.likeSystemPushSetting.value ?: SystemPushSettingModel())
        SystemPushSetting.showSystemPushPrompt(
            context,
            requireView().findViewById<SystemPushLayout>(R.id.dynamicNotifySystemLayout),
            pushSettingModel,
            LocalStore.getNotifyPostLikeCount(),
            ActionLog.ActionLogModule.Notify,
            NotifyOptionEnum.LikeNotify.value
        )
        LocalStoreSettings.likeSystemPushSetting.value = pushSettingModel
    }

    override fun getData(cursor: String?) {
        val disposable: Disposable? = networkStore.notifyService
            .newLikes(cursor)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { requireView().findViewById<AlohaSwipeRefreshLayout>(R.id.dynamicNotifyRefreshLayout).isRefreshing = false }
            .subscribe({ result ->
                lastCursorId = result.nextCursorId
                notifyType = result.type
                if (cursor == null) {
                    mAdapter.modelList.clear()
                    insertSystemPushPrompt()
                    mAdapter.modelList.add(FooterViewModel())
                }
                if (lastCursorId.isNullOrEmpty()) {
                    mAdapter.removeFootView()
                }
                startValue = mAdapter.modelList.lastIndex
                result.list?.let {
                    mAdapter.addModels(it)
                }
                if (mAdapter.modelList.size == 0) {
                    mAdapter.addModel(EmptyNotifyHolderModel(context?.getString(R.string.new_gotLike_empty_title)))
                }
                if (cursor != null) {
                    configItemBackground()
                }
                mAdapter.notifyDataSetChanged()
                loadMoreListener.setLoading(false)
                markAllNotifyReaded()
            }, {
                loadMoreListener.setLoading(false)
                ResultErrorHandler.handle(it, activity)
            })
        disposable?.let { addDisposable(it) }
    }
}
