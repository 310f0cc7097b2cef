/*
 * Shows another user's or the local user's profile. The UserModel and ProfileSensorContext are
 * read from the launching intent, a ProfileFragment is hosted, and follow ("aloha"), unfollow,
 * block and share actions are wired to the title bar and bottom buttons. Each successful network
 * action changes the shared userModel in place on the main thread, redraws the aloha buttons, asks
 * the fragment to refresh, and sometimes posts an EventBus event so other screens can sync.
 * onCreate finishes early when either intent model is missing, so teardown code checks whether
 * userModel was assigned. Screenshot listening runs only between onResume and onPause.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileAlohaEvent
import com.brimetia.live.liveshow.event.ProfileUserDataChangeEvent
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.sensorslog.SensorsProfileLog
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.model.MediaPickerActivityModel
import com.brimetia.live.liveshow.ui.match.event.RefreshNearbyUserProfileEvent
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.brimetia.live.liveshow.ui.user.fragment.ProfileFragment
import com.brimetia.live.liveshow.ui.user.service.MediaPlayerService
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.tencent.tauth.Tencent

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_profile.*

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.listener.ScreenShotListenerManager

class ProfileActivity : BaseActivity(), SensorsAppLifeCycleLogCallback {

    /**
     * Read from the intent on first access. It is null when the launcher passed none, which
     * starter allows. It is only forwarded to the view-profile and aloha-click logs.
     */
    val recommendContext: StaggeredRecommendContext? by lazy {
        intent.getModel(StaggeredRecommendContext::class.java)
    }

    private var profileFragment: ProfileFragment? = null
    /**
     * Assigned only in onCreate, and only when the intent carries a UserModel. onDestroy and
     * finish test isInitialized because onCreate can finish before reaching the assignment. The
     * request callbacks change this object in place, and the fragment is told to refresh after
     * each change.
     */
    lateinit var userModel: UserModel
    /**
     * Built once in onCreate from the profile's URL, title, summary and avatar, then reused by
     * every share dialog.
     */
    private lateinit var shareBuilder: ShareBuilder
    /**
     * Created in setScreenShot, and toggled by onResume and onPause.
     */
    private var screenShotListenerManager: ScreenShotListenerManager? = null

    companion object {

        /**
         * Read in onCreate as the avatar position for the fragment. starter never writes it, so
         * launches through starter pass the default 0.
         */
        private const val AVATAR_POSITION_KEY = "AVATAR_POSITION_KEY"
        /**
         * Written by starter and read back in onDestroy to decide whether to post
         * ProfileUserDataChangeEvent.
         */
        private const val FOCUS_DATA_CHANGE_BUNDLE_KEY = "FOCUS_DATA_CHANGE_BUNDLE_KEY"

        /**
         * Does nothing when context is null. The recommend context is added only when present, so
         * recommendContext on the opened screen stays null otherwise.
         */
        fun starter(context: Context?,
                    userModel: UserModel, sensorContext: ProfileSensorContext,
                    focusDataChange: Boolean = false,
                    recommendContext: StaggeredRecommendContext? = null) {
            context?.run {
                val intent = Intent(context, ProfileActivity::class.java)
                intent.putModel(userModel)
                intent.putExtra(FOCUS_DATA_CHANGE_BUNDLE_KEY, focusDataChange)
                intent.putModel(sensorContext)
                recommendContext?.run {
                    intent.putModel(this)
                }
                startActivity(intent)
                overridePendingTransition(context)
            }
        }

    }

    fun getCurrentUserModel() : UserModel {
        return userModel
    }

    private lateinit var sensorContext : ProfileSensorContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the display awake while the profile is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_profile)

        setStatusBar(true)

        val model = intent.getModel(UserModel::class.java)
        val context = intent.getModel(ProfileSensorContext::class.java)
        // Both models are required. Without either one, the screen closes before the fragment or
        // any click handler is set up, leaving userModel and sensorContext unassigned.
        if (model == null || context == null) {
            finish()
            return
        }

        userModel = model!!

        sensorContext = context!!

        val avatarPosition = intent.getIntExtra(AVATAR_POSITION_KEY, 0)
        val profileFragment = ProfileFragment.instance(userModel, avatarPosition, sensorContext)
        this.profileFragment = profileFragment
        // Uses replace, so the container ends up holding only this fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainerLayout, profileFragment).commit()

        // The cast is nullable, so without a stored local user the share URL is built with a null
        // viewer id.
        val localUser = LocalStoreSettings.getLocalUser().get() as UserModel?
        val shareProfileURL = userModel.getShareProfileURL(localUser?.userId())
        val shareTitle = userModel.getShareTitle(this)
        val shareContent = userModel.userProfileSummaryInfo
        val shareImageUrl = userModel.avatarImage

        shareBuilder = ShareBuilder(shareProfileURL, shareTitle, shareContent, shareImageUrl, this, userModel.userId())

        // Logged once per creation, including the recommend context when one was passed.
        SensorsProfileLog.viewProfile(model.userId(),
                sensorContext.source,
                sensorContext.originSource,
                sensorContext.scene,
                sensorContext.postId, recommendContext)

        // Called only after sensorContext and userModel are set, because the click handlers read
        // both.
        bindEvent()

        setPublishButtonState()

        setScreenShot()

    }

    private fun setScreenShot() {
        // Only created here. Listening starts in onResume.
        screenShotListenerManager = ScreenShotListenerManager.newInstance(this)
        screenShotListenerManager?.setListener(object : ScreenShotListenerManager.OnScreenShotListener {
            override fun onShot(imagePath: String, isLongScreen: Boolean) {
                SensorsScreenShotLog.appScreenShot(SensorPosition.Profile,
                        userModel.userId(), SensorPosition.Profile.value, userModel.userId(),
                        userModel.name, isLongScreen)

                // The share sheet appears only for normal-length screenshots of someone else's
                // profile. Long screenshots and screenshots of one's own profile are only logged.
                if (!isLongScreen && !userModel.me) {
                    ScreenShotShareManager.shareScreenShotImage(this@ProfileActivity, imagePath,
                            userModel.name,true) {
                        SensorsScreenShotLog.screenShotShareMethod(SensorPosition.Profile.value,
                                userModel.userId(),
                                userModel.userId(), userModel.name, it, SensorPosition.Profile)
                    }
                }

            }
        })
    }

    fun bindEvent() {

        profileTitleBarLayout.setRightOptionEvent {
            showShareDialog()
        }

        profileTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        alohaCenterButton.onSingleClick {

            // Carries the post id only when PostRecommend is the module's source or origin source.
            // For any other entry point it stays null.
            var chatMatch : String? = null
            if (sensorContext.module.source == ActionLog.ActionLogModule.PostRecommend ||
                    sensorContext.module.originSource == ActionLog.ActionLogModule.PostRecommend) {
                chatMatch = sensorContext.postId
            }
            SensorsMatchLog.alohaClick(userModel.userId(), "点击", sensorContext.position,
                    sensorContext.source, chatMatch, recommendContext, null, sensorContext.scene)
            ProfileLogAction.instance.logAloha(sensorContext.module, userModel.userId(), sensorContext.postId)
            // Sends the like with the local user's id (null when there is none) and the profile
            // refer. ResultDataHandler unwraps the result and the outcome is handled on the main
            // thread.
            val disposable = networkStore.userService.userMatchLike(userModel.userId(), null,
                    (LocalStoreSettings.getLocalUser().get() as UserModel?)?.userId(), profileRefer = sensorContext.refer)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        userModel.aloha = it.user.aloha
                        val match = it.user.match
                        userModel.match = match
                        // Messaging becomes allowed if the server allows it or the like produced a
                        // match. For example, canSendInboxMessage false with match true gives
                        // true.
                        userModel.canSendInboxMessage = it.user.canSendInboxMessage || match
                        setAlohaButtonState(userModel)
                        profileFragment?.notifyUserDataChange()
                        // The true flag marks this as a follow, so other screens can update their
                        // copy of this user.
                        EventBus.getDefault().post(ProfileAlohaEvent(userModel, true))
                    }, {
                        ResultErrorHandler.handle(it, startRequestContext)
                    })
            // Handed to addDisposable, like every request on this screen.
            addDisposable(disposable)
        }

        cancelAlohaCenterButton.onSingleClick {
            // Only the positive button logs and unfollows. The negative button just dismisses the
            // dialog.
            AlertDialogExtension.createBuilder(this@ProfileActivity)
                    .setMessage(R.string.confirm_to_cancel_follow)
                    .setPositiveButton(R.string.confirm) { _, _ ->

                        SensorsMatchLog.nopeClick(userModel.userId(), "点击",
                                sensorContext.position, sensorContext.source, null, null, sensorContext.scene)

                        ProfileLogAction.instance.logProfileCancelAlohaClick(ActionLog.ActionLogModule.Profile, userModel.userId())
                        cancelAloha()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .createAndShow()
        }

        profilePublishImageView.onSingleClick {

            FeedLogAction.instance.logPublishClick(ActionLog.ActionLogModule.Profile)

            // The publish button is visible only on the local user's own profile (see
            // setPublishButtonState), hence the MyProfile show position.
            val model = MediaPickerActivityModel(type = MediaActionType.ALL,
                    startPosition = CameraStartPosition.FeedPublish,
                    showPosition = SensorPosition.MyProfile.value)
            MediaPickerActivity.starter(this@ProfileActivity, model)
            // The fragment's list is scrolled right after the picker is launched.
            profileFragment?.recyclerScrollToPosition()

        }
    }

    /**
     * Reached from the confirm dialog. On failure the model and buttons are left unchanged.
     */
    fun cancelAloha() {
        val disposable = networkStore.userService.userMatchDisLike(userModel.userId(), sensorContext.refer)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Read before match is cleared below. Only a former match loses inbox
                    // messaging; a one-sided follow keeps its previous value.
                    if (userModel.match) {
                        userModel.canSendInboxMessage = false
                    }

                    userModel.aloha = false
                    userModel.match = false
                    setAlohaButtonState(userModel)
                    profileFragment?.notifyUserDataChange()
                    EventBus.getDefault().post(ProfileAlohaEvent(userModel, false))
                }, {
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposable)
    }

    private fun showShareDialog() {

        // The menu label reflects the current state, offering unblock when the user is already
        // blocked.
        val content = if (userModel.block) R.string.remove_black else R.string.black

        ShareManager.shareProfile(this@ProfileActivity, userModel, shareBuilder,
                { showBlockDialog() }, getString(content))
    }

    private fun showBlockDialog() {
        // Blocking first asks for confirmation in a dialog that outside taps cannot dismiss.
        // Unblocking runs at once.
        if (!userModel.block) {
            AppDialog.fromWindow(window)
                    .withPosition(1)
                    .setContentLayout(R.layout.view_black_user_confirm)
                    .bindSubViewClickEvent(mutableMapOf(
                            R.id.cancelButton to { dialog: AppDialog -> dialog.hide() },
                            R.id.confirmButton to { dialog: AppDialog -> dialog.hide(); blockUser() }
                    ))
                    .apply {
                        this.hideByClick = false
                        this.show()
                    }
        } else {
            blockUser()
        }
    }

    private fun blockUser() {
        // The request is chosen from the current block flag. The flag is flipped only after
        // success, so a failed request leaves the state as it was.
        val request = if (userModel.block) {
            networkStore.userService.userBlacklistUnblock(userModel.userId())
        } else {
            networkStore.userService.userBlacklistBlock(userModel.userId())
        }
        val disposable = request
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The toast is chosen before the flip, so it describes the action just done.
                    // For example, block false shows block_success and then block becomes true.
                    ToastUtils.showSuccess(this, if (userModel.block) R.string.remove_block_success else R.string.block_success)
                    userModel.block = !userModel.block
                    // Both blocking and unblocking clear aloha and inbox messaging. match is not
                    // touched here.
                    userModel.aloha = false
                    userModel.canSendInboxMessage = false
                    setAlohaButtonState(userModel)
                    profileFragment?.notifyUserDataChange()
                }, {
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposable)
    }

    /**
     * On someone else's profile, a private profile hides the bottom bar with INVISIBLE, so its
     * space is kept. Otherwise the bar is shown with the correct aloha state. The local user's own
     * bar is left as it is. The back and share icons are always shown, and smallImageView is
     * always hidden.
     */
    fun setButtonStateForNoAnim() {

        if (!userModel.me) {

            if (userModel.hasPrivacy) {
                bottomButtonLyout.visibility = View.INVISIBLE
            } else {
                bottomButtonLyout.visibility = View.VISIBLE
                setAlohaButtonState(userModel)
            }
        }

        profileTitleBarLayout.findViewById<ImageView>(R.id.leftOptionView).visibility = View.VISIBLE
        profileTitleBarLayout.findViewById<ImageView>(R.id.rightImageOptionView).visibility = View.VISIBLE
        smallImageView.visibility = View.INVISIBLE
    }

    /**
     * A null model changes nothing. Otherwise exactly one of the follow and unfollow buttons is
     * visible, using INVISIBLE so the layout does not shift.
     */
    fun setAlohaButtonState(userModel: UserModel?) {
        userModel?.run {
            if (aloha) {
                cancelAlohaCenterButton.visibility = View.VISIBLE
                alohaCenterButton.visibility = View.INVISIBLE
            } else {
                alohaCenterButton.visibility = View.VISIBLE
                cancelAlohaCenterButton.visibility = View.INVISIBLE
            }

            // The unfollow button's icon and text distinguish a mutual match from a one-sided
            // follow.
            cancelAlohaTextView.text = if (match) {
                cancelAlohaCenterImageView.setImageResource(R.mipmap.match_icon)
                getString(R.string.have_matched)
            } else {
                cancelAlohaCenterImageView.setImageResource(R.mipmap.nick_icon)
                getString(R.string.have_follow)
            }
        }
    }

    private fun setPublishButtonState() {
        // GONE, not INVISIBLE, so other users' profiles leave no gap for the publish button.
        profilePublishImageView.visibility = if (userModel.me) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // Posts only when the launcher asked for it and userModel was assigned, since onCreate may
        // have finished early.
        val needFocusDataChange = intent.getBooleanExtra(FOCUS_DATA_CHANGE_BUNDLE_KEY, false)
        if (needFocusDataChange && ::userModel.isInitialized) {
            EventBus.getDefault().post(ProfileUserDataChangeEvent(userModel))
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards every activity result to the Tencent SDK with a null listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)

    }

    override fun onPause() {
        // Media playback is stopped and screenshot listening ends whenever the screen leaves the
        // foreground.
        MediaPlayerService.stopService(this)
        super.onPause()
        screenShotListenerManager?.stopListen()
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopListen in onPause, so screenshots are only detected while this screen is
        // visible.
        screenShotListenerManager?.startListen()

    }

    override fun finish() {
        super.finish()

        // Runs for every finish, including the early exit in onCreate, where the isInitialized
        // check skips the post. Viewing one's own profile posts nothing, so only other users'
        // follow and match flags are sent to refresh nearby lists.
        if (::userModel.isInitialized && userModel.userId() != (LocalStoreSettings.getLocalUser().get() as UserModel?)?.userId()) {
            EventBus.getDefault().post(RefreshNearbyUserProfileEvent(userModel.aloha, userModel.alohaGet, userModel.match))
        }

    }

    /**
     * Reports the return to the app as a hot start with Profile as the position and a direct-start
     * source.
     */
    override fun reportOpenAppSensorsLog() {
        SensorsAppLifeCycleLog.openApp(this, SensorsAppLifeCycleLog.OpenAppType.HotStart, SensorPosition.Profile,
                SensorsAppLifeCycleLog.OpenAppSource.DirectStart)
    }

    /**
     * Reports leaving the app with Profile as the position.
     */
    override fun reportQuitAppSensorsLog() {
        SensorsAppLifeCycleLog.quitApp(this, (SensorPosition.Profile))
    }

}
