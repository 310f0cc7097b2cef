/*
 * An abstract base screen for one live show room, holding the state and reactions that viewer and
 * broadcaster subclasses share. handleLiveShowResult stores the loaded LiveShowResult and then
 * calls the subclass hooks initCoverFragment and initLiveEngine in that order. Connector messages
 * arrive as EventBus ConnectorMessageEvent, are filtered to the current show id, and drive link
 * state through notifyRemoteChange and notifyRemoteLiveChangeByConnectEnd, which update
 * remoteModel and report it to remoteModelChanged. The streaming engine lives on the shared
 * MiniLiveShow object rather than on the activity, so releasing it here clears it for every
 * reader. Heartbeat start and end events are posted on EventBus, and push notifications are
 * suppressed from onCreate until onDestroy or the summary overlay appears.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LiveBroadcastConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectAcceptConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveEndConnectorMessage
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.model.SummaryModel
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.event.InLiveShowHeartBeatEvent
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.action.AlohaAction
import com.brimetia.live.liveshow.ui.liveshow.action.BanUserAction
import com.brimetia.live.liveshow.ui.liveshow.action.JumpProfileAction
import com.brimetia.live.liveshow.ui.liveshow.action.MiniProfileActionEntity
import com.brimetia.live.liveshow.ui.liveshow.action.WatchLiveShowAction
import com.brimetia.live.liveshow.ui.liveshow.event.AlohaActorEvent
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowBroadcastLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowSummaryLayout
import com.brimetia.live.liveshow.ui.liveshow.profile.MiniProfileWrapper
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.utils.RemoteView
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.LinkLiveModel
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.constants.ErrorConstants
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.fragment.WebFragment
import quavarix.android.framework.ui.web.model.WebConfigViewModel
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

//页面之间传值
val liveShowKey = "LiveShowKey"
val recommendIdKey = "RecommendIdKey"
val liveShowIdKey = "LiveShowIdKey"

/**
 * Subclasses supply the role through isViewer and own engine setup, cover setup, stream closing
 * and teardown; this class keeps the shared room state in liveShowResult and remoteModel.
 */
abstract class BaseLiveShowActivity : BaseActivity() {

    /**
     * Read once on first access and cached for the activity's lifetime, so a later change to the
     * stored local user is not seen here.
     */
    val localUser: UserModel? by lazy {
        LocalStoreSettings.getLocalUser().get()
    }

    /**
     * The getter always returns liveShowResult?.liveShow, so this value follows liveShowResult and
     * an assignment to it does not change what is read back.
     */
    var liveShowModel: LiveShowModel? = null
        get() = liveShowResult?.liveShow

    /**
     * The host user of the current show, or null while no show is loaded.
     */
    private val actor: UserModel?
        get() = liveShowModel?.let {
            return@let it.user
        }

    /**
     * Stored on the object returned by MiniLiveShow.get(), so setting it to null here also clears
     * it for any other code reading that shared object.
     */
    var zegoAVKit: ZegoLiveEntity?
        get() = MiniLiveShow.get().zegoAVKit
        set(value) {
            MiniLiveShow.get().zegoAVKit = value
        }

    val frontCamera: Boolean?
        get() = zegoAVKit?.isFrontCamera

    /**
     * The link currently on screen, or null when nobody is linked; every change is passed on to
     * remoteModelChanged.
     */
    var remoteModel: LinkLiveModel? = null

    abstract fun isViewer(): Boolean

    abstract fun closeStream()

    abstract fun finishLive()

    abstract fun initCoverFragment(result: LiveShowResult)

    abstract fun initLiveEngine(showModel: LiveShowModel, tag: String)

    abstract fun remoteModelChanged(remoteLiveModel: LinkLiveModel?)

    abstract fun closeRemoteLiveActionLog(remoteLiveShowModelId: String)

    var miniProfileWrapper: MiniProfileWrapper? = null

    var liveShowResult: LiveShowResult? = null

    /**
     * True from onPause until the next onResume.
     */
    var isRestart: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_live_show)
        setStatusBar(true)
        // Reset to false in onDestroy and in showSummaryLayout.
        PushNotificationManager.ignorePushNotification = true
        // The summary overlay starts just below the status bar and stays invisible until
        // showSummaryLayout reveals it.
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).y = getStatusBarHeight(this).toFloat()
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).visibility = View.INVISIBLE
        // The close button on the remote view opens the confirmation dialog; if either model is
        // missing, closeRemoteLive returns without showing it.
        findViewById<RemoteView>(R.id.remoteView).closeRemoteView = {
            closeRemoteLive(remoteModel?.actorLiveModel, remoteModel?.remoteLiveModel)
        }
    }

    override fun onResume() {
        isRestart = false
        super.onResume()
    }

    override fun onPause() {
        isRestart = true
        AlertLayout.hide(window)
        super.onPause()
    }

    override fun onDestroy() {
        // Posted on every destroy, even when showSummaryLayout already posted the end heartbeat.
        notifyGrpcLiveEnd()
        PushNotificationManager.ignorePushNotification = false
        super.onDestroy()
    }

    /**
     * Playback and publishing are stopped before the channel logout, and the reference is dropped
     * last; afterwards changeCamera, mirror and the other safe calls on zegoAVKit do nothing.
     */
    protected fun releaseLiveEngine() {
        AlertLayout.hide(window)
        zegoAVKit?.stopPlayAllStream()
        zegoAVKit?.stopPublishStream()
        zegoAVKit?.logoutChannel()
        zegoAVKit = null
    }

    /**
     * Nothing is posted when the id is null, so no start heartbeat goes out for a show without an
     * id.
     */
    fun notifyGrpcLiveStart(liveShowId: String?, isViewer: Boolean) {
        Log.d("notifyGrpcLiveStart", " ACT notifyGrpcLiveStart $liveShowId")
        liveShowId?.let {
            EventBus.getDefault().post(InLiveShowHeartBeatEvent(true, it, isViewer))
        }
    }

    /**
     * The end heartbeat carries no show id, unlike the start event.
     */
    protected fun notifyGrpcLiveEnd() {
        Log.d("notifyGrpcLiveStart", " ACT notifyGrpcLiveEnd")
        EventBus.getDefault().post(InLiveShowHeartBeatEvent(false))
    }

    fun changeCamera() {
        zegoAVKit?.changeCamera()
    }

    fun mirror() {
        zegoAVKit?.changeMirror()
    }

    /**
     * A null result shows the data-null error toast and finishes the screen; otherwise the result
     * is stored, the balance is cached, and the cover is set up before the engine, which receives
     * the tag "init data".
     */
    fun handleLiveShowResult(result: LiveShowResult?) {
        Log.i("initLiveEngine7", "base  handleLiveShowResult  ========== ===")
        AlertLayout.hide(window)
        if (result == null) {
            ToastUtils.showTextToast(this, ErrorConstants.DataNull.message ?: "", R.mipmap.white_error_icon)
            finish()
            return
        }
        liveShowResult = result
        liveShowModel = result.liveShow
        LocalStore.setBalanceCache(result.balance)

        initCoverFragment(result)

        initLiveEngine(result.liveShow, "init data")
    }

    fun showShareDialog() {
        // Both values are checked here so the non-null assertions below cannot fail.
        if (liveShowModel == null || actor == null) {
            return
        }
        // Each of the three callbacks reports its own share platform to the server.
        ShareManager.shareLiveShow(
            this,
            liveShowModel!!,
            actor!!,
            {
                shareAndSta(SharePlatform.Wechat)
            },
            {
                shareAndSta(SharePlatform.WechatMoments)
            },
            {
                shareAndSta(SharePlatform.Weibo)
            }
        )

    }

    /**
     * Sends two independent requests, the share itself and a share summary carrying the platform
     * value; success is ignored, errors go to ResultErrorHandler, and each subscription is
     * registered through addDisposable.
     */
    private fun shareAndSta(channel: SharePlatform) {
        this.networkStore.liveShowService
                .liveShare(actor?.userId(), liveShowModel?.itemId)
                .map(ResultDataHandler<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    ResultErrorHandler.handle(it, this)
                })
                .let {
                    addDisposable(it)
                }

        this.networkStore.liveShowService
                .liveShareSummary(actor?.userId(), liveShowModel?.itemId, channel.value)
                .map(ResultDataHandler<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    ResultErrorHandler.handle(it, this)
                })
                .let {
                    addDisposable(it)
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: ConnectorMessageEvent) {
        Log.i("BaseLiveShowEnd", "ConnectorMessageEvent----------")
        Log.i("BaseLiveShowEnd", "event.message.type----------  ${event.message.type}")
        // Messages for other shows are dropped; when both ids are null they compare equal and the
        // message is still handled.
        if (event.baseInfoMessageModel?.liveShowId != liveShowModel?.itemId) return
        val entity = event.model
        if (entity is LiveConnectAcceptConnectorMessage) {
            Log.d("initLiveEngine8", "notifyRemoteChange LiveConnectAcceptConnectorMessage  ")
            notifyRemoteChange(entity.entity)
        } else if (entity is LiveConnectEndConnectorMessage) {
            notifyRemoteLiveChangeByConnectEnd(entity.entity?.accompanyLiveShowId)
        } else if (entity is LiveEndConnectorMessage) {
            // An alert is shown only when the message is non-empty and the style is exactly
            // "alert", but finishLive runs for every end message regardless.
            var alertMsg = entity.entity.message
            val style = entity.entity.style
            if (!alertMsg.isNullOrEmpty()) {
                when (style) {
                    "alert" -> {
                        AlertDialogExtension.createBuilder(this)
                                .setMessage(alertMsg)
                                .setPositiveButton(R.string.confirm, null)
                                .createAndShow()
                    }
                }
            }
            finishLive()
        } else if (entity is LiveBroadcastConnectorMessage) {
            // Broadcast messages are appended to the on-screen broadcast list.
            findViewById<LiveShowBroadcastLayout>(R.id.broadcastLayout).addMessage(entity)
        }
    }

    fun notifyRemoteLiveByPublishSuccess(streamId: String?) {
    }

    /**
     * Start time in epoch milliseconds of the local user's current link, set in notifyRemoteChange
     * and read in notifyRemoteLiveChangeByConnectEnd.
     */
    private var connectDuration = 0L

    /**
     * Ignores a model with no connectLive list and any model from another channel. The incoming
     * model then replaces the stored show. A new remoteModel is built from the first link entry
     * only when the engine exists and the list is non-empty; for an empty list the previous
     * remoteModel is kept but still reported to remoteModelChanged.
     */
    open fun notifyRemoteChange(liveShowModel: LiveShowModel?, showTimer: Boolean = true) {
        if (liveShowModel == null || liveShowModel.connectLive == null) return

        if (this@BaseLiveShowActivity.liveShowResult?.liveShow?.channelId != liveShowModel.channelId) return
        liveShowResult?.liveShow = liveShowModel

        if (this@BaseLiveShowActivity.zegoAVKit != null && !liveShowModel.connectLive.isNullOrEmpty()) {
            remoteModel = LinkLiveModel(liveShowModel.connectLive?.get(0), liveShowModel, showTimer = showTimer, isActor = !isViewer())

            // When the local user is the linked party, the link start time is recorded and a
            // connection success event is logged with the host's details.
            if (remoteModel?.remoteLiveModel?.user?.userId() == localUser?.userId()) {
                connectDuration = System.currentTimeMillis()
                SensorsLiveShowLog.connectionSuccess(
                        liveShowModel.itemId,
                        liveShowModel.user.userId(),
                        liveShowModel.user.nickname,
                        liveShowModel.user.anchorLevel,
                        liveShowModel.user.aloha,
                        LocalStoreSettings.getLocalUser().get()?.viewerLevel
                )
            }
        }

        remoteModelChanged(remoteModel)
    }

    /**
     * A null stream id does nothing; otherwise link entries with that stream are dropped, the link
     * view is cleared, and playback of that stream stops.
     */
    open fun notifyRemoteLiveChangeByConnectTimeOut(streamId: String?) {
        if (streamId == null) return
        liveShowModel?.connectLive?.removeAll { it.streamId == streamId }
        remoteModel = null
        remoteModelChanged(remoteModel)
        zegoAVKit?.stopPlayStream(streamId)
    }

    open fun notifyRemoteLiveChangeByConnectEnd(liveShowId: String?) {
        if (liveShowId == null) return
        val liveShowModel = this@BaseLiveShowActivity.liveShowResult?.liveShow

        // Counts link entries for this show whose user is the local user, so a count above zero
        // means this device took part in the ended link.
        val connectCount = liveShowModel?.connectLive?.filter { it.itemId == liveShowId && it.user.userId() == localUser?.userId() }?.size

        if (liveShowModel != null && null != connectCount && connectCount > 0) {
            // Duration is sent in whole seconds, for example a link started at 1,000,000 ms and
            // ended at 1,065,500 ms gives 65,500 / 1000 = 65.
            SensorsLiveShowLog.connectionEnd(
                    liveShowModel.itemId,
                    liveShowModel.user.userId(),
                    liveShowModel.user.nickname,
                    liveShowModel.user.anchorLevel,
                    liveShowModel.user.aloha,
                    localUser?.viewerLevel,
                    ((System.currentTimeMillis() - connectDuration).toInt() / 1000))
        }

        liveShowModel?.connectLive?.removeAll { it.itemId == liveShowId }
        zegoAVKit?.stopPlayStream(remoteModel?.remoteLiveModel?.streamId)
        // Publishing is stopped only when the remote stream's supplier id equals GUID.get(), that
        // is when this device was publishing the linked stream.
        if (TextUtils.equals(GUID.get(), remoteModel?.remoteLiveModel?.liveStreamSupplierId)) {
            zegoAVKit?.stopPublishStream()
        }
        remoteModel = null
        remoteModelChanged(remoteModel)
    }

    /**
     * Asks for confirmation first; the positive button calls the id overload with both show ids,
     * and the negative button just dismisses the dialog.
     */
    fun closeRemoteLive(actorLiveShowModel: LiveShowModel?, remoteLiveShowModel: LiveShowModel?) {
        if (actorLiveShowModel == null ||
                remoteLiveShowModel == null) {
            return
        }

        AlertDialogExtension.createBuilder(this)
                .setMessage(R.string.confirm_to_close_live_connect)
                .setPositiveButton(
                        R.string.liveshow_finish_confirm,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                closeRemoteLive(actorLiveShowModel.itemId, remoteLiveShowModel.itemId)
                            }
                        }
                )
                .setNegativeButton(R.string.continue_live_connect,
                        null)
                .createAndShow()
    }

    /**
     * On success the subclass logs the close and the same local cleanup as a connector end message
     * runs for the remote show id; errors are handled against the watcher's startRequestContext.
     */
    fun closeRemoteLive(actorLiveModelId: String, remoteLiveShowModelId: String) {
        val watcher: ApiRequestDisposedWatcher = this
        val disposable = networkStore.liveShowService.liveConnClose(actorLiveModelId, remoteLiveShowModelId)
                .map(ResultDataHandler<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    closeRemoteLiveActionLog(remoteLiveShowModelId)
                    notifyRemoteLiveChangeByConnectEnd(remoteLiveShowModelId)
                }, {
                    ResultErrorHandler.handle(it, watcher.startRequestContext)
                })
        watcher.addDisposable(disposable)
    }

    fun showSummaryLayout(summaryModel: SummaryModel?) {
        // The view tag works as a one-shot flag: the first call sets it to true, so any later call
        // returns here.
        if (findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).tag != null) return
        notifyGrpcLiveEnd()
        PushNotificationManager.ignorePushNotification = false
        // The heartbeat ends, push is re-enabled and the engine is released before the overlay
        // appears.
        releaseLiveEngine()
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).visibility = View.VISIBLE
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).tag = true
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).fillSummaryView(summaryModel)
        val backBtn = findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).findViewById<Button>(R.id.backBtn)
        backBtn.onSingleClick {
            // Calls BaseActivity.finish directly, bypassing any finish override in subclasses.
            super.finish()
        }
        // Slides the overlay up from its own height to y = 0 over 300 ms.
        ObjectAnimator.ofFloat(findViewById<LiveShowSummaryLayout>(R.id.summaryLayout), View.Y, findViewById<LiveShowSummaryLayout>(R.id.summaryLayout).height.toFloat(), 0f).apply {
            duration = 300
            start()
        }
    }

    /**
     * Non-null while a web page is open; it blocks a second page until closeWebFragment clears it.
     */
    var webFragment: WebFragment? = null
    fun showWebView(url: String?) {
        if (webFragment != null || url == null) return
        webFragment = WebFragment.newInstance(
                url,
                webConfigViewModel = WebConfigViewModel(false)
        )

        // The web view is drawn with a software layer.
        webFragment?.renderLayerType = View.LAYER_TYPE_SOFTWARE

        webFragment?.let {
            // Pan mode applies only while the page is open; closeWebFragment restores
            // SOFT_INPUT_ADJUST_NOTHING.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.inputmethod_type_dialog, 0, 0, R.anim.inputmethod_type_dialog_close)
                    .addToBackStack(null)
                    .replace(R.id.topRankFragmentContainerLayout, it).commit()
        }
    }

    /**
     * Returns true when an open web page consumed the back press by popping it, false otherwise so
     * the caller handles back itself.
     */
    fun closeWebFragment(): Boolean {
        if (webFragment != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            webFragment = null
            supportFragmentManager?.popBackStackImmediate()
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowMiniProfileEvent) {
        // Forwards the event's fields unchanged.
        showMiniProfile(event.userModel, event.showWatchLiveShowBtn, event.showBanBtn, event.showMethod)
    }

    /**
     * Returns early without a loaded show id. Ban is offered only when the local user is the host
     * and showBanBtn is set, and watch only when asked; a non-host viewer also gets
     * jump-to-profile when no watch button is shown, at most one action is present, and the shared
     * engine has no publishId.
     */
    fun showMiniProfile(userModel: UserModel, showWatchLiveShowBtn: Boolean = false, showBanBtn: Boolean = true, showMethod: String? = null) {
        if (liveShowModel == null || liveShowModel?.itemId == null) return
        miniProfileWrapper = MiniProfileWrapper.Builder().apply {
            userId = userModel.userId()
            liveShowId = liveShowModel?.itemId
            recommendId = liveShowModel?.recommendId
            dialogLayout = findViewById<ViewGroup>(android.R.id.content)
            val actions = mutableListOf<MiniProfileActionEntity>()

            if (localUser?.userId() == liveShowModel?.user?.userId() && showBanBtn) {
                actions.add(BanUserAction())
            }

            if (showWatchLiveShowBtn) {
                actions.add(WatchLiveShowAction())
            }

            if (localUser?.userId() != liveShowModel?.user?.userId()) {
                if (!showWatchLiveShowBtn && actions.size <= 1 && MiniLiveShow.get().zegoAVKit?.publishId == null) {
                    actions.add(JumpProfileAction())
                }
            }

            localActions = actions
        }.creator()
        // Callbacks are bound per action class. Jump marks the profile as opened, hides the popup,
        // sets the enter method and opens the mini live show, starting ProfileActivity only in its
        // completion callback.
        miniProfileWrapper?.bindMenuActionCallback({ _: Boolean ->
            MiniLiveShow.get().isOpenProfile = true
            miniProfileWrapper?.hide()
            MiniLiveShow.get().enterMethod = "miniProfile查看资料"
            MiniLiveShow.get().openMiniLiveShow(
                    liveShowModel,
                    false,
                    this@BaseLiveShowActivity,
                    userModel
            ) {
                val module = LoggerModuleInfo(
                        ActionLog.ActionLogModule.Live,
                        ActionLog.ActionLogModule.Unknown,
                        ActionLog.ActionLogModule.Unknown
                )
                val context = ProfileSensorContext(
                        ViewProfilePrefer.LiveShowMiniProfileToProfile.value,
                        null,
                        userModel.me,
                        SensorPosition.MiniProfile,
                        SensorPosition.LiveShowRoom,
                        module,
                        SensorScene.Live,
                        true
                )
                ProfileActivity.starter(this@BaseLiveShowActivity, userModel, context)
            }
        }, JumpProfileAction::class.java)?.bindMenuActionCallback({ aloha: Boolean ->
            if (userModel.userId() == liveShowModel?.user?.userId()) {
                liveShowModel?.user?.aloha = aloha
                liveShowModel?.user?.let { it1 -> EventBus.getDefault().post(AlohaActorEvent(it1)) }
            }
            if (aloha) {
                val pageType = if (userModel.userId() == liveShowModel?.user?.userId()) {
                    "当前主播"
                } else {
                    showMethod ?: ""
                }
                // The logged show type is the link type when connectLive is non-empty, else PK
                // when pkingInfo is set, else normal.
                val liveShowType = if (liveShowModel?.connectLive.isNullOrEmpty()) {
                    if (liveShowModel?.pkingInfo != null) {
                        "PK"
                    } else {
                        "普通"
                    }
                } else {
                    "连麦"
                }
                SensorsMatchLog.liveShowAlohaClick(
                        userModel.userId(),
                        pageType,
                        liveShowType
                )
            }
        }, AlohaAction::class.java)?.bindMenuActionCallback({ _: Boolean ->
        }, BanUserAction::class.java)?.bindMenuActionCallback({ userId: String ->
            liveShowResult?.let { result ->
                result.pkLiveShow?.let { pk ->
                    if (pk.user.userId() == userId) {
                        // Applies only when the chosen user is the PK opponent: the stream closes
                        // and this screen finishes before the viewer screen opens for the
                        // opponent's show.
                        closeStream()
                        super.finish()
                        LiveStarter.starterForViewer(this@BaseLiveShowActivity, pk, null, "miniprofile")
                    }
                }
            }
        }, WatchLiveShowAction::class.java)?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 200 is handled; any other result is ignored after the super call.
        if (requestCode == 200) {
            // When getPermission returns false, the shared engine is released unless a profile was
            // opened, and the follow-up action still runs.
            if (!MiniLiveShow.get().getPermission(this)) {
                if (!MiniLiveShow.get().isOpenProfile) {
                    MiniLiveShow.get().releaseLiveEngine(true)
                }
                activityResultAction()
            } else {

                if (findViewById<RoundedFrameLayout>(R.id.leftPKAnchorFrameLayout) == null) {

                    MiniLiveShow.get().openMiniLiveShow(MiniLiveShow.get().liveShowModel, false, this)
                } else {

                    // When the PK layout is present, reopening the mini live show waits 700 ms
                    // after posting to that view.
                    findViewById<RoundedFrameLayout>(R.id.leftPKAnchorFrameLayout)?.postDelayed({

                        MiniLiveShow.get().openMiniLiveShow(MiniLiveShow.get().liveShowModel, false, this)
                    }, 700)
                }

                activityResultAction()

            }
        }
    }

    /**
     * Without an opened profile the screen finishes through BaseActivity.finish; otherwise
     * ProfileActivity starts for the stored user with the same sensor context as the jump
     * callback, and nothing happens if that user is null.
     */
    private fun activityResultAction() {
        Log.d("MiniLiveShow", "activityResultAction: ${MiniLiveShow.get().isOpenProfile}")
        if (!MiniLiveShow.get().isOpenProfile) {
            super.finish()
        } else {
            val userModel = MiniLiveShow.get().userModel
            userModel?.let {

                val module = LoggerModuleInfo(
                        ActionLog.ActionLogModule.Live,
                        ActionLog.ActionLogModule.Unknown,
                        ActionLog.ActionLogModule.Unknown
                )
                val context = ProfileSensorContext(
                        ViewProfilePrefer.LiveShowMiniProfileToProfile.value,
                        null,
                        userModel.me,
                        SensorPosition.MiniProfile,
                        SensorPosition.LiveShowRoom,
                        module,
                        SensorScene.Live,
                        true
                )
                ProfileActivity.starter(this@BaseLiveShowActivity, userModel, context)
            }
        }
    }

    fun closeMiniProfile(): Boolean {
        // Returns whether the mini profile consumed the back press, false when none was created.
        return miniProfileWrapper?.onBackPress() ?: false

    }

}
