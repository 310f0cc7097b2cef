/*
 * Shows a user's profile as one RecyclerView list: a header row built from avatar data, then
 * detail rows, then pages of image posts, with a footer row that carries the load-more state.
 * onViewCreated builds the header from the user passed in and starts the profile request. Its
 * success handler updates or adds the header, picks which rows to add from the locked and privacy
 * flags, and for open profiles requests the first post page, whose cursor the scroll listener
 * reuses for later pages. LocalStore flags set by the edit screen and by PublishManager callbacks
 * make onResume and publishSuccess clear the list and reload, but only for the local user's own
 * profile. Row taps and bus events open chat, editing, a live show or the post pager.
 */
package com.brimetia.live.liveshow.ui.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent
import com.brimetia.live.liveshow.event.OpenPostPageEvent
import com.brimetia.live.liveshow.event.ProfileHeaderClickEvent
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsProfileLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.FeedListPagerDataSource
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailListActivity
import com.brimetia.live.liveshow.ui.feed.layout.FeedUploadLinearLayout
import com.brimetia.live.liveshow.ui.feed.publish.FeedPublishListener
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileForMatchViewActivity
import com.brimetia.live.liveshow.ui.user.adapter.ProfileAdapter
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileFeedUploadViewHolder
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileActionViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileDescriptionViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileFeedUploadViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHighRiskModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileLiveStateModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfilePostViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileTimeLineTitleViewModel

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.user.model.AvatarProfileModel
import quavarix.android.framework.data.user.model.OnlineLiveShowModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.WrapContentLinearLayoutManager
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * Registers with PublishManager as a FeedPublishListener so upload progress can be forwarded to
 * the upload row in the list.
 */
class ProfileFragment : BaseFragment(), FeedPublishListener {

    companion object {

        /**
         * The values go straight into fields. sensorContext is lateinit and is read by
         * loadProfileData and the click handlers, so the fragment must be built through this
         * factory before it is shown.
         */
        fun instance(userModel: UserModel, avatarProfilePosition: Int = 0, sensorContext: ProfileSensorContext): ProfileFragment {
            val f = ProfileFragment()
            f.userModel = userModel
            f.avatarProfilePosition = avatarProfilePosition
            f.sensorContext = sensorContext
            return f
        }

    }

    private lateinit var sensorContext: ProfileSensorContext
    private var avatarProfilePosition = 0
    /**
     * Filled from each profile response. While it is null, or has no id, tapping the live state
     * row does nothing.
     */
    private var liveShow: OnlineLiveShowModel? = null
    /**
     * Starts as the model passed to instance and is replaced by the loaded user after every
     * profile load. Its userId drives both requests and the own-profile check in refreshData.
     */
    var userModel: UserModel? = null
    /**
     * Cursor for the next post page, taken from the last non-empty feed response. Null or empty
     * stops the load-more listener.
     */
    private var lastCursor: String? = null
    /**
     * Raw FeedModels of every loaded post, in load order. The post pager is built from this list,
     * and the tapped post is located in it with indexOf.
     */
    private var feedModelList: MutableList<FeedModel> = arrayListOf()

    /**
     * The adapter starts with a footer row. footerViewModelOrNull is later used to switch its
     * has-more state off when paging ends.
     */
    private val profileAdapter by lazy {
        ProfileAdapter().apply {
            modelList.add(FooterViewModel())
            // Only ProfileActionViewModel taps are handled. On the user's own profile the edit
            // screen opens and openUserInfoEditView is set, so refreshData reloads on return if
            // LocalStore.localUserInfoChanged was set. Otherwise chat opens only when
            // canSendInboxMessage is true. If neither holds, the tap does nothing.
            viewHolderConfig.onItemClickListener {
                when (it) {
                    is ProfileActionViewModel -> {
                        userModel?.apply user@{
                            when {
                                me -> {
                                    //展示编辑用户信息的页面
                                    openUserInfoEditView = true
                                    SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Profile,"编辑资料")
                                    ProfileLogAction.logProfileModifyClick()
                                    UserInfoEditActivity.starter(activity)
                                }
                                canSendInboxMessage -> {
                                    //打开聊天页面
                                    val sourceModule = LoggerModuleInfo(ActionLog.ActionLogModule.Inbox, sensorContext.module.currentModule, sensorContext.module.source)
                                    // Gives the chat screen a context whose module is Inbox,
                                    // carrying this profile's current module and source, while
                                    // position, source and scene are passed through unchanged.
                                    val messageDetailContent = SensorContext(SensorPosition.MessageDetail, sensorContext.position, sensorContext.source, sourceModule, sensorContext.scene)
                                    val intent = Bundle().apply {
                                        // this@user is the fragment's current userModel, which is
                                        // the loaded user once loadProfileData has succeeded.
                                        putModel(this@user)
                                        putModel(messageDetailContent)
                                    }
                                    ProfileLogAction.logProfileInboxClick(userId())
                                    AlohaLiveShow.applicationHelper.openAlohaActivity(activity, OpenViewName.StartPrivateMessage, intent)
                                }
                            }
                        }

                    }
                }
            }
            // Tapping the avatar finishes the host activity. Tapping the live state row opens the
            // live show stored in liveShow.
            viewHolderConfig.onClickListenerMap(mutableMapOf(R.id.avatarImageView to {
                activity?.finish()
            }, R.id.profileUserLiveStateLayout to {
                liveShow?.id?.let { itemId ->
                    LiveLogAction.logLiveClick(itemId,ActionLog.ActionLogModule.Profile)
                    // Records whether the mini player was showing before it is closed. The second
                    // closeMiniLiveShow argument is true when the mini player holds the same live
                    // show that is about to open.
                    MiniLiveShow.get().isProfileMiniLiveClose = MiniLiveShow.get().hasView
                    MiniLiveShow.get().closeMiniLiveShow("进入其他直播间", itemId == MiniLiveShow.get().liveShowModel?.itemId)
                    TransparentStartLiveShowActivity.starter(activity, LiveShowStartEvent(itemId, liveShow?.recommendId, showDialog = false), "profile")
                }
            }))
        }
    }

    /**
     * Set only when the edit screen is opened from this profile, and cleared by refreshData once
     * it reloads.
     */
    private var openUserInfoEditView: Boolean = false

    /**
     * Fires only while lastCursor is non-empty. The first page uses a null cursor and is requested
     * from loadProfileData instead.
     */
    private val loadMoreListener by lazy {
        LoadMoreListener {
            if (!lastCursor.isNullOrEmpty()) {
                loadImageFeedData(lastCursor)
            }
        }
    }

    /**
     * Returns null when there is no container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_profile)
    }

    /**
     * The publish flag is cleared first so that an earlier publish does not trigger a reload on
     * the first onResume. initView must run before loadProfileData so that the header row already
     * exists for the response to update.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalStore.localUserPublishNewFeed = false
        initView()
        loadProfileData()
        PublishManager.addListener(this)
    }

    /**
     * Every resume calls refreshData, but it reloads only when the LocalStore flags ask for it.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Unregistering keeps publish callbacks from reaching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        PublishManager.removeListener(this)
        super.onDestroy()
    }

    private fun initView() {
        profileRecyclerView.apply {
            layoutManager = WrapContentLinearLayoutManager(activity)
            adapter = profileAdapter
            recyclerView.addOnScrollListener(loadMoreListener)
            recyclerView.itemAnimator = DefaultItemAnimator()
        }

        // A non-empty avatarProfile list becomes the header, and return skips the fallback.
        // Otherwise the header shows a single AvatarProfileModel made from avatarImage, starting
        // at position 0.
        userModel?.apply {
            if (!avatarProfile.isNullOrEmpty()) {
                profileAdapter.addModel(ProfileHeaderViewModel(profileRecyclerView, this@ProfileFragment.userModel!!.avatarProfile, avatarProfilePosition, this@ProfileFragment.userModel))
                return
            }
        }
        val avatarList = listOf(AvatarProfileModel(null, userModel?.avatarImage))
        profileAdapter.addModel(ProfileHeaderViewModel(profileRecyclerView, avatarList, 0, userModel))
    }

    private fun loadProfileData() {
        // Without a user id, no request is made.
        val userId = userModel?.userId() ?: return
        networkStore.userService.userProfileView(userId, refer = sensorContext.refer)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loadMoreListener.setLoading(false)
                            liveShow = it.liveShow
                            // The header is normally present from initView and is updated in
                            // place. A new header is added only if none is found.
                            val viewModel = profileAdapter.modelList.firstOrNull { it is ProfileHeaderViewModel }
                            if (viewModel == null) {
                                profileAdapter.addModel(ProfileHeaderViewModel(profileRecyclerView, it.user.avatarProfile, avatarProfilePosition, it.user))
                                profileAdapter.notifyDataSetChanged()
                            } else {
                                val headViewModel = viewModel as ProfileHeaderViewModel
                                headViewModel.avatarProfile = it.user.avatarProfile
                                headViewModel.userModel = it.user
                                profileAdapter.notifyDataSetChanged()
                            }
                            // userModel is replaced after the header is built; the header already
                            // receives the loaded model.
                            userModel = it.user
                            // Locked is checked first, so a locked user gets no detail rows
                            // whatever the privacy flag says. A user with hasPrivacy also gets
                            // none. In both cases the footer stops offering more.
                            when {
                                it.user.locked -> {
                                    profileAdapter.footerViewModelOrNull?.setHasMore(false)
                                    profileAdapter.notifyDataSetChanged()
                                }
                                !it.user.hasPrivacy -> {
                                    profileAdapter.addModel(ProfileFeedUploadViewModel())
                                    val onlineShowOpen = it.user.onlineShowOpen
                                    profileAdapter.addModel(ProfileLiveStateModel(onlineShowOpen))
                                    profileAdapter.addModel(ProfileHighRiskModel(it.user.highRisk, it.user.highRiskNotice))
                                    profileAdapter.addModel(ProfileDescriptionViewModel(it.user))
                                    profileAdapter.addModel(ProfileActionViewModel(it.user))
                                    profileAdapter.addModel(ProfileTimeLineTitleViewModel(it.user))
                                    // With the header, the footer and these six rows, the list
                                    // holds 8 items, so positions 1 through 7 are notified.
                                    profileAdapter.notifyItemRangeChanged(1, profileAdapter.modelList.size - 1)
                                    // Requests the first post page with a null cursor.
                                    loadImageFeedData(null)
                                }
                                else -> {
                                    profileAdapter.footerViewModelOrNull?.setHasMore(false)
                                    profileAdapter.notifyDataSetChanged()
                                }
                            }

                            (activity as? ProfileActivity)?.apply {
                                this.userModel = it.user
                                setButtonStateForNoAnim()
                            }
                            (activity as? ProfileForMatchViewActivity)?.apply {
                                this.userModel = it.user
                            }
                        },
                        { e ->
                            loadMoreListener.setLoading(false)
                            ResultErrorHandler.handle(e, startRequestContext)
                        }
                )
                .also { addDisposable(it) }
    }

    private fun loadImageFeedData(nextCursor: String? = null) {
        val userId = userModel?.userId() ?: return
        // Each page asks for 21 posts. The pager in onEvent uses the same size.
        networkStore.feedService.feedUser(userId, 21, nextCursor)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loadMoreListener.setLoading(false)
                            when {
                                // An empty or null list ends paging in the footer, and lastCursor
                                // keeps its previous value.
                                it.list.isNullOrEmpty() -> {
                                    profileAdapter.footerViewModelOrNull?.setHasMore(false)
                                    profileAdapter.notifyDataSetChanged()
                                }
                                else -> {
                                    // A null or empty next cursor turns has-more off, and the
                                    // load-more listener stops too.
                                    lastCursor = it.nextCursorId
                                    profileAdapter.footerViewModelOrNull?.setHasMore(!lastCursor.isNullOrEmpty())
                                    it.list?.apply {
                                        // The list size before appending is where the new rows
                                        // begin.
                                        val startPosition = profileAdapter.modelList.size
                                        feedModelList.addAll(this)
                                        profileAdapter.addModels(ProfilePostViewModel.createProfileImagePostModelList(this))
                                        // Later pages notify from the row just before the new
                                        // ones. For example, if the list grows from 30 to 37
                                        // items, the notified range starts at 29 and covers 8
                                        // rows. The first page, with a null cursor, refreshes
                                        // everything.
                                        if (startPosition > 0 && nextCursor != null) {
                                            profileAdapter.notifyItemRangeChanged(startPosition - 1, profileAdapter.modelList.size - startPosition + 1)
                                        } else {
                                            profileAdapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        },
                        { e ->
                            loadMoreListener.setLoading(false)
                            ResultErrorHandler.handle(e, startRequestContext)
                        }
                )
                .also { addDisposable(it) }
    }

    /**
     * Opens the post pager at the tapped post. The pager receives the loaded posts, lastCursor and
     * a loader for further pages of this user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OpenPostPageEvent) {
        //点击上传的图片，查看大图
        LoggerSender.logViewPhotoInMatchProfile(event.model.postId)
        // indexOf returns -1 when the tapped model is not in feedModelList.
        val index = feedModelList.indexOf(event.model)
        val dataSource = FeedListPagerDataSource(feedModelList, index, lastCursor) { cursor ->
            userModel?.userId()?.let { RemoteStorage.feedService.feedUser(it, 21, cursor) }
        }
        // Without a context, nothing opens and nothing is logged.
        context?.let {
            val currentModule = LoggerModuleInfo(ActionLog.ActionLogModule.PostStream, ActionLog.ActionLogModule.Profile, null)
            val toStreamPageContext = FeedSensorContext(SensorPosition.PostStream, sensorContext.position, sensorContext.source, currentModule, sensorContext.scene)
            FeedDetailListActivity.starter(it, dataSource, userModel?.name, toStreamPageContext)
            FeedLogAction.logClickToStream(ActionLog.ActionLogModule.Profile, event.model.postId, event.model.user.userId(), null)
            SensorsProfileLog.thumbnailClick(event.model.user.userId(), event.model.postId, event.model.feedType, event.model.hashtag?.name, event.model.uniqueId, sensorContext.position, sensorContext.source)
        }
    }

    /**
     * Redraws every row. The rows hold their own user references, so callers change those before
     * calling this.
     */
    fun notifyUserDataChange() {
        profileAdapter.notifyDataSetChanged()
    }

    /**
     * && binds tighter than ||, so a reload happens when the edit screen was opened and the user
     * info changed, or when a new post was published. Either way it happens only if the shown user
     * is the local user, and the flags are cleared only in that case.
     */
    private fun refreshData() {
        if (openUserInfoEditView && LocalStore.localUserInfoChanged || LocalStore.localUserPublishNewFeed) {
            if (userModel?.userId() == LocalStoreSettings.getLocalUser().get()?.userId()) {
                openUserInfoEditView = false
                LocalStore.localUserInfoChanged = false
                LocalStore.localUserPublishNewFeed = false
                // Dropping the old posts keeps the pager and indexOf in step with the rebuilt
                // rows.
                feedModelList.clear()
                // Clears every row, header included, and restores the footer row. loadProfileData
                // then finds no header and adds a new one.
                profileAdapter.modelList.clear()
                profileAdapter.modelList.add(FooterViewModel())
                loadProfileData()
            }
        }
    }

    /**
     * A header click finishes the host only when it is a ProfileForMatchViewActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProfileHeaderClickEvent) {
        if (activity is ProfileForMatchViewActivity) {
            (activity as ProfileForMatchViewActivity).superFinish()
        }
    }

    /**
     * Returns null when there is no upload row, when the fragment has no view, or when the row has
     * no view holder of the upload type at its position, for example because it is scrolled off
     * screen.
     */
    private fun getProfileFeedUploadLayout(): FeedUploadLinearLayout? {
        val profileFeedUploadViewModel = profileAdapter.modelList.filterIsInstance<ProfileFeedUploadViewModel>().firstOrNull()
        if (profileFeedUploadViewModel != null) {
            val position = profileAdapter.modelList.indexOf(profileFeedUploadViewModel)
            view?.profileRecyclerView?.also {
                // findViewHolderForLayoutPosition returns null for positions that are not laid
                // out.
                val viewHolder = it.recyclerView.findViewHolderForLayoutPosition(position)
                if (viewHolder is ProfileFeedUploadViewHolder) {
                    return viewHolder.itemView.findViewById<FeedUploadLinearLayout>(R.id.profileFeedUploadLayout)
                }
            }
        }
        return null
    }

    /**
     * The flag is set before refreshData, so the list reloads with the new post whenever this is
     * the local user's profile.
     */
    override fun publishSuccess(item: PublishViewModel) {
        LocalStore.localUserPublishNewFeed = true
        getProfileFeedUploadLayout()?.uploadSuccess(item)
        refreshData()
    }

    /**
     * Progress, error and delete callbacks only update the upload row, and only if it is on
     * screen.
     */
    override fun uploading(item: PublishViewModel) {
        getProfileFeedUploadLayout()?.uploading(item)
    }

    override fun uploadError(item: PublishViewModel) {
        getProfileFeedUploadLayout()?.uploadError(item)
    }

    override fun uploadDelete(item: PublishViewModel) {
        getProfileFeedUploadLayout()?.uploadDelete(item)
    }

    /**
     * Defaults to the top of the list.
     */
    fun recyclerScrollToPosition(position: Int = 0) {
        profileRecyclerView.recyclerView.scrollToPosition(position)
    }
}
