package com.brimetia.live.liveshow.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.AbsNotifyModel
import com.brimetia.live.liveshow.data.notify.model.AnnounceNotifyModel
import com.brimetia.live.liveshow.data.notify.model.DynamicNotifyModel
import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import com.brimetia.live.liveshow.data.notify.model.NotifyType
import com.brimetia.live.liveshow.data.notify.result.NotifyListResult
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.comment.CommentApiInterface
import com.brimetia.live.liveshow.ui.comment.CommentLayoutDialog
import com.brimetia.live.liveshow.ui.comment.CommentLayoutViewModel
import com.brimetia.live.liveshow.ui.comment.NotifyCommentLayout
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.fragment_daynamic_notify.view.*
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.feed.model.CommentResult
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.PushLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

open class DynamicNotifyFragment : BaseFragment(), CommentApiInterface {

    val mAdapter: DynamicNotifyAdapter by lazy {
        DynamicNotifyAdapter().apply {
            // The adapter starts with only a footer, so modelListCount is not 0 before the first
            // load.
            modelList.add(FooterViewModel())
            viewHolderConfig.setItemClickListener {
                // Row clicks act only on DynamicNotifyModel items while the fragment is attached;
                // announcements react only to their detail button.
                if (it !is DynamicNotifyModel || activity == null) {
                    return@setItemClickListener
                }
                it.unread = false
                openViewFromNotifyItemClick(it)
                val index = modelList.indexOf(it)
                // The row is redrawn so the cleared unread state shows at once.
                notifyItemChanged(index)
            }
            viewHolderConfig.setViewClickListeners(mutableMapOf(
                Pair(R.id.postImageView, { it: Any? ->
                    if (it is DynamicNotifyModel && it.post != null && activity != null) {
                        it.unread = false
                        val module = LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail, ActionLog.ActionLogModule.Notify, ActionLog.ActionLogModule.Unknown)
                        val sensor = FeedSensorContext(SensorPosition.FeedDetail, getSensorPosition(it), SensorPosition.Unknown, module, getSensorScene(it))
                        FeedDetailActivity.starter(context, it.post, false, sensor, false)
                    }
                }),
                Pair(R.id.avatarImageView, { it: Any? ->
                    if (it is AbsNotifyModel && it.notifyUser != null) {
                        if (it is DynamicNotifyModel) {
                            it.unread = false
                        }
                        val notifyUser = it.notifyUser!!
                        LoggerSender.logJump2Profile(ActionLog.ActionLogModule.Notify, it.notifyUser?.userId())
                        val module = LoggerModuleInfo(ActionLog.ActionLogModule.Notify, ActionLog.ActionLogModule.Unknown, ActionLog.ActionLogModule.Unknown)
                        // Only post likes use the like referrer; every other notification type is
                        // logged as a mention.
                        val openProfileRef = if (it.notifyType == NotifyType.PostLike) ViewProfilePrefer.NotifyPostLikeToProfile.value else ViewProfilePrefer.NotifyMentionToProfile.value
                        val sensor = ProfileSensorContext(openProfileRef, null, notifyUser.me, getSensorPosition(it), SensorPosition.Unknown, module, getSensorScene(it))
                        ProfileActivity.starter(activity, notifyUser, sensor)
                    }
                }),
                Pair(R.id.viewDetail, { it: Any? ->
                    if (it is AnnounceNotifyModel) {
                        it.unread = false
                        it.link?.let { it1 -> UrlRouter.openUrl(activity, it1) }
                    }
                })
            ))
        }
    }

    var lastCursorId: String? = null
    var notifyType: String? = null
    /**
     * 未读通知数
     */
    var unReadCount = 0
    /**
     * 开始渲染背景色的值
     */
    var startValue = 0

    companion object {
        const val dynamicNotifyFragmentRequestCode = 0x01
        /**
         * 每页个数
         */
        const val numbersOfPage: Int = 30
    }

    protected val loadMoreListener: LoadMoreListener  by lazy {
        LoadMoreListener {
            lastCursorId?.takeIf { it.isNotEmpty() }?.let {
                getData(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_daynamic_notify, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.dynamicNotifyRecyclerView.layoutManager = LinearLayoutManager(activity)
        getView()!!.dynamicNotifyRecyclerView.adapter = mAdapter
        getView()!!.dynamicNotifyRecyclerView.addOnScrollListener(loadMoreListener)
        initNotifySystemLayout()
    }

    open fun initNotifySystemLayout() {
        getView()!!.dynamicNotifyRefreshLayout.setOnRefreshListener {
            // Read the unread count before fetching, because every successful page load ends in
            // markAllNotifyReaded, which resets the stored count to 0; configItemBackground relies
            // on this captured value.
            unReadCount = LocalStore.getNotifyWithoutAlohaPostLikeCount()
            getData(null)
        }
        getView()!!.dynamicNotifySystemLayout.setContent(getString(R.string.open_push_inorder_to_new_dynamic))
        getView()!!.dynamicNotifySystemLayout.gotoOpenCallBack = {
            PushLogAction.logOpenPushAlertClick(ActionLog.ActionLogModule.Notify, true, NotifyOptionEnum.DynamicNotify.value)
            SystemPushSetting.gotoSystemPushSetting(context)
        }
        getView()!!.dynamicNotifySystemLayout.notYetCallBack = {
            PushLogAction.logOpenPushAlertClick(ActionLog.ActionLogModule.Notify, false, NotifyOptionEnum.DynamicNotify.value)
            getView()!!.dynamicNotifySystemLayout.visibility = View.GONE
            SystemPushSetting.resetSystemPushSetting()
        }
    }

    open fun insertSystemPushPrompt() {
        // Defaults are used when nothing is stored. The model is written back afterwards, so any
        // change showSystemPushPrompt makes to it is persisted.
        val systemPushSetting = LocalStoreSettings.getDynamicSystemPushSetting().get() ?: SystemPushSettingModel()
        SystemPushSetting.showSystemPushPrompt(context, getView()!!.dynamicNotifySystemLayout,
                systemPushSetting, LocalStore.getNotifyWithoutAlohaPostLikeCount(), ActionLog.ActionLogModule.Notify, NotifyOptionEnum.DynamicNotify.value)
        LocalStoreSettings.getDynamicSystemPushSetting().set(systemPushSetting)
    }


    /**
     * @brief 清理未读信息
     */
    open fun clearUnreadNotify() {
        LocalStore.setNotifyWithoutAlohaPostLikeCount(0)
        // The total badge count keeps only the post-like and aloha counts, since this tab's count
        // was just set to 0.
        LocalStore.setNotifyCount(LocalStore.getNotifyPostLikeCount() + LocalStore.getNotifyAlohaCount())
        // The tab badge is refreshed only when hosted by NotifyPagerActivity; elsewhere only the
        // stored counts change.
        val pagerActivity = activity as? NotifyPagerActivity ?: return
        pagerActivity.showUnreadCount(1, LocalStore.getNotifyWithoutAlohaPostLikeCount())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        currentFragmentVisibleToUser(isVisibleToUser)
    }

    open fun currentFragmentVisibleToUser(isVisibleToUser: Boolean) {
        val recyclerView = getView()?.dynamicNotifyRecyclerView
        val firstVisibleItemPosition = (recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                ?: 0
        // Reload when the tab becomes visible and the list holds only the footer, or when there are
        // unread items and the user is at the top. The top test holds for positions 0 and 1, and
        // for -1 when nothing is laid out.
        if (isVisibleToUser && (mAdapter.modelList.all { it is FooterViewModel } ||
                        (LocalStore.getNotifyWithoutAlohaPostLikeCount() > 0 && firstVisibleItemPosition <= 1))) {
            getData()
        }
        if (isVisibleToUser) {
            // Captured here for the same reason as on refresh: the count must be saved before
            // getData's success path clears it.
            unReadCount = LocalStore.getNotifyWithoutAlohaPostLikeCount()
        }
    }

    open fun getData(cursor: String? = null) {
        val disposable = networkStore.notifyService.newMoment(cursor).map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(Action {
                    getView()!!.dynamicNotifyRefreshLayout.isRefreshing = false
                }).subscribe(
                        { progressData: NotifyListResult<AbsNotifyModel> ->
                            lastCursorId = progressData.nextCursorId
                            notifyType = progressData.type
                            // A null cursor means first page or refresh. The list is rebuilt with
                            // the push prompt and a fresh footer, so old pages and any empty
                            // placeholder are dropped.
                            if (cursor == null) {
                                mAdapter.modelList.clear()
                                insertSystemPushPrompt()
                                mAdapter.modelList.add(FooterViewModel())
                            }
                            // With no next cursor there are no more pages, so the footer is
                            // removed. loadMoreListener then does nothing, because it only fetches
                            // when lastCursorId is non-empty.
                            if (lastCursorId.isNullOrEmpty()) {
                                mAdapter.removeFootView()
                            }
                            // This records the last index before the new page is appended, so
                            // configItemBackground colours only the rows of this page onward.
                            startValue = mAdapter.modelList.lastIndex
                            progressData.list?.let {
                                mAdapter.addModels(it)
                            }
                            // The list can only be empty here after the footer was removed and the
                            // response had no items, so the placeholder appears only on a final,
                            // empty first page.
                            if (mAdapter.modelList.isEmpty()) {
                                mAdapter.addModel(EmptyNotifyHolderModel(context?.getString(R.string.new_dynamic_empty_title)))
                            }
                            // Unread backgrounds are set only for later pages; the first page is
                            // not coloured here.
                            if (null != cursor) {
                                configItemBackground()
                            }
                            mAdapter.notifyDataSetChanged()
                            loadMoreListener.setLoading(false)
                            // Every successful page load clears the local unread counts and asks
                            // the server to clear notifications of the type just returned.
                            markAllNotifyReaded()
                        },
                        { throwable: Throwable ->
                            loadMoreListener.setLoading(false)
                            ResultErrorHandler.handle(throwable, activity)
                        }
                )
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    private fun getSensorPosition(notifyModel:AbsNotifyModel):SensorPosition {
        // Used as an expression, this when must cover every NotifyType, so adding a type requires
        // a branch here and in getSensorScene.
        return when(notifyModel.notifyType) {
            NotifyType.PostComment,NotifyType.PostCommentReplyOnMyPost,NotifyType.PostCommentReplyOnOthersPost -> SensorPosition.NotifyMention
            NotifyType.PostTag -> SensorPosition.NotifyMention
            NotifyType.PostLike -> SensorPosition.NotifyGetLike
            NotifyType.Announce -> SensorPosition.NotifyMention
        }
    }

    private fun getSensorScene(notifyModel:AbsNotifyModel):SensorScene {
        return when(notifyModel.notifyType) {
            NotifyType.PostComment,NotifyType.PostCommentReplyOnMyPost,NotifyType.PostCommentReplyOnOthersPost -> SensorScene.NotificationComment
            NotifyType.PostTag -> SensorScene.NotificationComment
            NotifyType.PostLike -> SensorScene.NotificationLike
            NotifyType.Announce -> SensorScene.NotificationComment
        }
    }

    /**
     * 配置cell 的背景色
     */
    fun configItemBackground() {
        // Highlighting applies only when more than one page (30) was unread and the appended page
        // starts inside the unread range. For example, unReadCount 45, startValue 30 and lastIndex
        // 60 mark indices 30 to 44 unread.
        if (unReadCount > numbersOfPage && startValue <= unReadCount) {
            //当所有的未读数大于每页条数 且渲染开始值小于等于未读通知数的时候渲染未读背景色
            //取未读通知数与实际通知数量的最小值进行遍历渲染
            val unReadCount = Math.min(mAdapter.modelList.lastIndex, unReadCount)
            // The upper bound is the local minimum, which shadows the field, so the loop never
            // passes the list's last index.
            for (index in startValue until unReadCount) {
                if (mAdapter.modelList[index] is DynamicNotifyModel) {
                    (mAdapter.modelList[index]as DynamicNotifyModel).unread = true
                }
                if (mAdapter.modelList[index] is AnnounceNotifyModel) {
                    (mAdapter.modelList[index]as AnnounceNotifyModel).unread = true
                }
            }
        }
    }

    /**
     * 标记所有的通知为已读
     */
    fun markAllNotifyReaded() {
        clearUnreadNotify()
        notifyType?.let {
            val disposable = networkStore.notifyService.clearNotify(it).map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Clearing notifyType stops a later markAllNotifyReaded from resending the clear
                // until a new response sets the type again.
                notifyType = null
            }, { throwable -> ResultErrorHandler.handle(throwable, startRequestContext) })
            if (disposable != null) {
                addDisposable(disposable)
            }
        }
    }

    private fun commentPost(post: FeedModel, commentModel: PostCommentModel?) {
        if (commentModel == null) {
            return
        }
        // The comment layout needs a live activity, so nothing is shown once the fragment is
        // detached.
        val activity = this.activity ?: return
        val module = LoggerModuleInfo(ActionLog.ActionLogModule.Notify, ActionLog.ActionLogModule.Notify, null)
        val commentViewModel = CommentLayoutViewModel(post.postId, post.user.me, 0, commentModel.user.userId(),
                post.feedType, post.user.relationship,
                SensorPosition.Notify, post.uniqueId,
                post.hashtag?.name, commentModel.id, SensorScene.NotificationComment)
        val commentLayout = NotifyCommentLayout(activity, this@DynamicNotifyFragment, module, commentViewModel,
                commentModel)
        CommentLayoutDialog.display(getActivity()?.window, commentLayout, 0, null)
        FeedLogAction.logCommentClick(module,post.postId)
    }

    private fun openViewFromNotifyItemClick(notifyModel: AbsNotifyModel) {
        when (notifyModel.notifyType) {
            NotifyType.PostComment, NotifyType.PostCommentReplyOnOthersPost, NotifyType.PostCommentReplyOnMyPost -> {
                val gson = NetworkStore().gson
                val dynamicNotifyModel = notifyModel as DynamicNotifyModel
                // The post is serialized and parsed back with Gson to build a FeedModel for the
                // comment layout.
                val post = gson.fromJson(gson.toJson(dynamicNotifyModel.post), FeedModel::class.java)
                commentPost(post, dynamicNotifyModel.comment)
            }
            NotifyType.PostLike, NotifyType.PostTag -> {
                val gson = NetworkStore().gson
                val dynamicNotifyModel = notifyModel as DynamicNotifyModel
                val post = gson.fromJson(gson.toJson(dynamicNotifyModel.post), FeedModel::class.java)
                if (activity != null) {
                    dynamicNotifyModel.unread = false
                    val module = LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail, ActionLog.ActionLogModule.Notify, ActionLog.ActionLogModule.Unknown)
                    val sensor = if (notifyModel.notifyType == NotifyType.PostLike)
                        FeedSensorContext(SensorPosition.FeedDetail, SensorPosition.NotifyGetLike, SensorPosition.Unknown, module, SensorScene.NotificationLike)
                    else
                        FeedSensorContext(SensorPosition.FeedDetail, SensorPosition.NotifyMention, SensorPosition.Unknown, module, SensorScene.NotificationComment)
                    FeedDetailActivity.starter(context, post, false, sensor, false)
                }
            }
            NotifyType.Announce -> {
                // Positional destructuring takes the third constructor component as the link;
                // reordering AnnounceNotifyModel's properties would change what is opened.
                val (_, _, link) = notifyModel as AnnounceNotifyModel
                UrlRouter.openUrl(activity, link)
            }
        }
    }


    override fun getCommentList(postId: String, cursor: String?, relatedCommentId: String?, successHandler: (data: ListResult<PostCommentModel>) -> Unit, errorHandler: () -> Unit) {
        // Comments load 15 per page, separate from the 30 used for notifications.
        val disposable = networkStore.feedService.commentList(postId, cursor, 15, relatedCommentId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    successHandler(it)
                }, {
                    errorHandler()
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    override fun sendComment(postId: String, replyCommentId: String?,
                             comment: String, successHandler: (CommentResult) -> Unit, errorHandler: () -> Unit) {
        val disposable = networkStore.feedService.postComment(postId, replyCommentId, comment)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    successHandler(it)
                }, {
                    errorHandler()
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        if (disposable != null) {
            addDisposable(disposable)
        }

    }

    override fun deleteComment(postId: String, commentId: String, successHandler: () -> Unit) {
        networkStore.feedService.feedCommentDelete(postId, commentId)
                .map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    successHandler()
                }, { ResultErrorHandler.handle(it, null) })
    }

}
