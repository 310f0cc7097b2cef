/*
 * Runs the broadcaster's side of a live show. While no show result is held, onResume opens a show
 * with the title from the intent; later resumes fetch the show's info again and rerun
 * initLiveEngine. That method logs the shared Zego entity into the channel, publishes the local
 * camera stream and shows the preview. Viewers' connect requests appear in a picker dialog.
 * Accepting one starts a play timer on that viewer's stream, and the engine callbacks report
 * success or timeout through connectorPublishSuccess. isOver makes closing happen once and lets
 * back presses exit normally afterwards.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LiveConnectPushStreamStartMessage
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.data.live.result.SummaryDataResult
import com.brimetia.live.liveshow.event.NetworkChangeEvent
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowForActorFragment
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowSummaryLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.UserPickerLayout
import com.brimetia.live.liveshow.ui.liveshow.listener.ZegoLiveCallbackAdapter
import com.brimetia.live.liveshow.ui.liveshow.utils.RemoteView
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.LinkLiveModel

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getNetworkType
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

/**
 * 主播端
 */
class LiveShowForActorActivity : BaseLiveShowActivity(), SensorsAppLifeCycleLogCallback {

    /**
     * starter puts the title under TitleBundleKey, and initData reads it back when it opens the
     * show.
     */
    companion object {
        val TitleBundleKey = "TitleBundleKey"
        fun starter(context: Context, title: String) {
            val intent = Intent(context, LiveShowForActorActivity::class.java)
            intent.putExtra(TitleBundleKey, title)
            context.startActivity(intent)

            BaseActivity.overridePendingTransition(context)
        }
    }


    /**
     * The picker dialog that showUserPicker builds; it is hidden when an accepted viewer's stream
     * reports a video size.
     */
    var dialog: AppDialog? = null
    /**
     * Set when opening the show fails or when closing begins. When true, onBackPressed uses the
     * default behaviour and finishLive returns at once; a failed close sets it back to false so
     * the user can try again.
     */
    var isOver = false
    /**
     * The last network type handled. It starts as NONE, so the first event that reports any other
     * type is acted on.
     */
    private var networkState: NetworkStateConstants = NetworkStateConstants.NONE
    var liveShowForActorFragment: LiveShowForActorFragment? = null
    /**
     * Created on first use and reused by every showUserPicker call; initCoverFragment also wires
     * its link button.
     */
    internal val userPickerLayout: UserPickerLayout by lazy {
        UserPickerLayout(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toast reflects the stored mirror setting, which initLiveEngine also passes to the
        // engine; a null value counts as off.
        if (LocalStoreSettings.liveMirrorOpen.value == true) {
            ToastUtils.showSuccess(this, R.string.live_start_camera_mirror_open_tip)
        } else {
            ToastUtils.showSuccess(this, R.string.live_start_camera_mirror_close_tip)
        }

        val topHeightView = findViewById<FrameLayout>(R.id.topRankFragmentContainerLayout)
        // The container takes half the screen height but never less than the status bar height;
        // with a 1920 px screen and a 72 px bar it gets 960.
        topHeightView.layoutParams.height = maxOf(getScreenHeight(this) / 2, getStatusBarHeight(this))

    }

    /**
     * If the activity was started without starter, the title extra may be null. On success the
     * avatar is filled from the liveShowResult field after handleLiveShowResult runs, so it shows
     * whatever that call leaves in the field. Failures go to handleLiveShowResultError.
     */
    private fun initData() {
        networkStore.liveShowService.liveOpen(intent.getStringExtra(TitleBundleKey))
                .map(ResultDataHandler<LiveShowResult>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleLiveShowResult(it)
                    val summaryLayout = findViewById<LiveShowSummaryLayout>(R.id.summaryLayout)
                    summaryLayout.fillActorAvatarView(liveShowResult?.liveShow?.user)
                }, { throwable ->
                    handleLiveShowResultError(throwable)
                })?.let { addDisposable(it) }

    }


    override fun onResume() {
        super.onResume()

        // The local copy allows the null check to smart-cast. If a result is already held, the
        // live info is fetched again by item and recommend id, and the engine is set up again with
        // the fresh model.
        val result = liveShowResult
        if (result == null) {
            initData()
        } else {
            networkStore.liveShowService.liveInfo(result.liveShow.itemId, result.liveShow.recommendId)
                    .map(ResultDataHandler<LiveShowResult>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        liveShowResult = it
                        initLiveEngine(it.liveShow, "LiveShowForActorActivity onResume")
                    }, { throwable ->
                        ResultErrorHandler.handle(throwable, startRequestContext)
                    })?.let { addDisposable(it) }
        }

    }

    /**
     * Only the LiveShowIsOver code has its own handler, which shows a toast and finishes the
     * activity; other codes get default handling. The loading overlay is dismissed first, and
     * isOver is set whatever the error, so a later back press simply exits.
     */
    private fun handleLiveShowResultError(t: Throwable) {
        val errorCodeHandle = mutableMapOf(
                AlohaApiErrorCode.LiveShowIsOver.value to { _: String? ->
                    ToastUtils.showError(this, R.string.live_show_is_over)
                    finish()
                }
        )
        AlertLayout.dismiss(window)
        ResultErrorHandler.handle(t, this, errorCodeHandle)
        this.isOver = true
    }

    /**
     * Fetches the pending connect requests for the current item. A null closeReceiveRequest shows
     * the switch as false, and a null waiting count shakes with 0. Each call builds a new dialog
     * and replaces the dialog field.
     */
    fun showUserPicker() {
        networkStore.liveShowService.liveConnectRequestList(liveShowModel?.itemId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewerResult ->
                    userPickerLayout.fillView(viewerResult.list, liveShowModel, viewerResult.waitingToConnectCount)
                    userPickerLayout.connectSwitchViewChange(viewerResult.closeReceiveRequest
                            ?: false)
                    userPickerLayout.connectCountLimit(viewerResult.maxConnectCount)
                    liveShowForActorFragment?.shakeWrapper(viewerResult.waitingToConnectCount ?: 0)
                    dialog = AppDialog.fromWindow(window)
                            .withPosition(0)
                            .setContent(userPickerLayout, true)
                    // Back presses in the dialog go to the fragment; with no fragment the press is
                    // reported as not consumed.
                    dialog?.onBackPressCallback = {
                        liveShowForActorFragment?.onBackPress() ?: false
                    }

                    dialog?.show()
                }, {
                    ResultErrorHandler.handle(it)
                })?.let { addDisposable(it) }
    }


    /**
     * Adds the cover fragment for the opened show. Rebinding the dialog's back callback only
     * matters if a dialog already exists at this point.
     */
    override fun initCoverFragment(liveShowResult: LiveShowResult) {
        LiveLogAction.logOpenLiveSuccess(liveShowModel?.itemId)
        liveShowForActorFragment = LiveShowForActorFragment.newInstance(liveShowResult)
        liveShowForActorFragment?.let {
            supportFragmentManager.beginTransaction().add(R.id.coverFragmentLayout, it).commit()
        }

        dialog?.onBackPressCallback = {
            liveShowForActorFragment?.onBackPress() ?: false
        }

        // The button reads the selection held statically by the view holder; if no request is
        // checked, a click does nothing.
        userPickerLayout.findViewById<TextView>(R.id.linkTextView).onSingleClick {
            UserPickerLayout.UserPickerRecyclerViewHolder.checkedRequest?.let {
                val userId = it.user?.userId()
                networkStore.liveShowService.liveConnectAccept(liveShowModel?.itemId, it.id, userId)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        LiveLogAction.logConnectAcceptSuccess(liveShowModel?.itemId, userId)
                        userPickerLayout.startUserConnect()
                        // Picks the first connect-live entry belonging to the accepted user, or
                        // null if the response has none, in which case no play timer is started.
                        val liveModel = it.liveShow?.connectLive?.filter {
                            it.user.userId() == userId
                        }?.firstOrNull()
                        Log.i("zego" , " accepte  ====== "+ "liveModel " + liveModel?.streamId)
                        // If this stream times out, onPlayTimeOut routes it to
                        // connectorPublishSuccess with false.
                        liveModel?.streamId?.let { it1 -> zegoAVKit?.startPlayTimer(it1) }
                        liveShowForActorFragment?.shakeWrapper(it.waitingToConnectCount ?: 0)
                    }, {
                        ResultErrorHandler.handle(it)
                    })?.let { addDisposable(it) }
            }
        }
    }



    /**
     * Registers the callbacks at login, then starts the preview on videoView. The front-camera
     * flag is set to false before changeCamera is called, and the stored mirror setting (null
     * means off) is applied last.
     */
    override fun initLiveEngine(liveShowModel: LiveShowModel, tag: String) {
        zegoAVKit = ZegoLiveEntity.shareInstance()
        zegoAVKit?.loginChannel(liveShowModel, object :ZegoLiveCallbackAdapter(){
            override fun onLoginChannel(liveChannel: String?, retCode: Int) {
                // Publishing and the server and remote notifications happen only on a zero return
                // code when not restarting; any other case is only logged.
                if (retCode == 0 && !isRestart) {
                    Log.i("zego" , "zego user login success   live channel:"+ liveChannel)

                    notifyGrpcLiveStart(liveShowModel.itemId, false)

                    zegoAVKit?.startPublishStream(liveShowModel.title, liveShowModel.streamId)
                    notifyRemoteChange(liveShowModel, false)
                }else{
                    Log.i("zego" , "zego user login error code:"+ retCode + "   live channel:"+ liveChannel)
                }

            }

            // A play timeout is reported as a failed connection for that stream.
            override fun onPlayTimeOut(streamId: String?) {
                Log.i("zego" , "onPlayTimeOut == "+ streamId)
                streamId?.let { connectorPublishSuccess(false, it) }
            }

            override fun onPlayStop(retCode: Int, streamId: String?, liveChannel: String?) {
                super.onPlayStop(retCode, streamId, liveChannel)
                Log.i("zego" , "onPlayStop retCode: "+ retCode + "    streamId: "+ streamId + "    liveChannel: "+ liveChannel)
            }

            override fun onPlaySucc(streamId: String?, liveChannel: String?) {
                Log.i("zego" , "zego onPlaySucc streamId: " + streamId + "    liveChannel: " + liveChannel)
                super.onPlaySucc(streamId, liveChannel)
            }

            // A video size change on a stream is taken as proof that it is playing. It hides the
            // picker dialog, reports success and updates the remote live state.
            override fun onVideoSizeChanged(streamId: String?, width: Int, height: Int) {
                super.onVideoSizeChanged(streamId, width, height)
                Log.i("zego" , "zego onVideoSizeChanged streamId: " + streamId + "    width: " + width  + "  height: " + height+ " ")
                streamId?.let {
                    dialog?.hide()
                    connectorPublishSuccess(true, it)
                    notifyRemoteLiveByPublishSuccess(it)
                }

            }

        })

        zegoAVKit?.startLocalPreview(findViewById<TextureView>(R.id.videoView))
        zegoAVKit?.isFrontCamera = false
        zegoAVKit?.changeCamera()
        zegoAVKit?.openMirror(LocalStoreSettings.liveMirrorOpen.value ?: false)

    }



    /**
     * Acts only when the current remoteModel is for this stream. Success marks the play as
     * succeeded. Failure shows the timeout in the picker, notifies the remote change and stops
     * playing the stream. Either way the result and the remote user's id go to the server.
     * remoteModelChanged runs for any non-null remoteModel, even when the stream id differs.
     */
    fun connectorPublishSuccess (liveModeSucceed: Boolean, streamId: String) {
        logLazy { "connectorPublishSuccess ==== streamId $streamId" }
        Log.d("initLiveEngine2" , "connectorPublishSuccess  "+ (this.remoteModel == null))
        this.remoteModel?.let { remoteModel ->
            if (remoteModel.remoteLiveModel?.streamId == streamId) {
                Log.d("initLiveEngine2" , "connectorPublishSuccess  "+ "streamId $streamId")
                if (liveModeSucceed) {
                    zegoAVKit?.playSucceed(streamId)
                } else {
                    userPickerLayout.userConnectTimeOut()
                    notifyRemoteLiveChangeByConnectTimeOut(streamId)
                    zegoAVKit?.stopPlayStream(streamId)
                }

                networkStore.liveShowService.liveConnectSuccess(liveShowModel?.itemId, liveModeSucceed, remoteModel.remoteLiveModel?.user?.userId())
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( {}, {
                        ResultErrorHandler.handle(it)
                    })?.let { addDisposable(it) }
            }
            remoteModelChanged(remoteModel)
        }
    }


    /**
     * The base handling runs first. Messages for other live shows are dropped, and only
     * push-stream-start messages update the remote view.
     */
    override fun onEvent(event: ConnectorMessageEvent) {
        super.onEvent(event)
        if(event.baseInfoMessageModel?.liveShowId != this.liveShowModel?.itemId) return
        Log.d("remoteModelChanged" , "onEvent   " + event.message.type)
        val model = event.model
        if (model is LiveConnectPushStreamStartMessage) {
            notifyRemoteChange(model.entity)
        }
    }


    /**
     * Visibility follows whether a model is present, and config is called in both cases, including
     * with null.
     */
    override fun remoteModelChanged(remoteModel: LinkLiveModel?) {
        Log.d("remoteModelChanged", (remoteModel == null).toString())
        remoteModel?.let {
            findViewById<RemoteView>(R.id.remoteView).visibility = View.VISIBLE
        } ?: let {
            findViewById<RemoteView>(R.id.remoteView).visibility = View.GONE
        }
        findViewById<RemoteView>(R.id.remoteView).config(remoteModel)
    }


    /**
     * Repeated events for the same network type are ignored. Switching to mobile data asks the
     * user to confirm, and cancel ends the activity; other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NetworkChangeEvent) {
        val type = getNetworkType(this)
        if (type == networkState) {
            return
        }

        networkState = type
        when(type) {
            NetworkStateConstants.MOBILE -> {
                AlertDialogExtension.createBuilder(this)
                        .setMessage(R.string.liveshow_4G_alert_title)
                        .setPositiveButton(R.string.confirm) { _, _ -> logLazy { "open" } }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            logLazy { "finish" }
                            finish()
                        }
                        .createAndShow()
            }
            else -> {
                logLazy { "network state change:$networkState" }
            }
        }

    }






    /**
     * The finish confirmation appears only when the fragment is visible and its onBackPress did
     * not consume the press. With no visible fragment the press is swallowed.
     */
    override fun onBackPressed() {
        if(isOver) {
            super.onBackPressed()
            return
        }
        if ((liveShowForActorFragment?.isVisible == true) && (liveShowForActorFragment?.onBackPress() == false)) {
            AlertDialogExtension.createBuilder(this)
                    .setMessage(R.string.liveshow_finish_confirm_title)
                    .setPositiveButton(R.string.liveshow_finish_confirm) { _, _ -> finishLive() }
                    .setNegativeButton(R.string.liveshow_finish_cancel, null)
                    .createAndShow()
        }
    }


    /**
     * Needs liveShowModel. isOver is set before the request so repeated calls do nothing while
     * closing. doFinally removes the overlay on success and on failure, and success shows the
     * summary.
     */
    override fun finishLive() {
        if (isOver) {
            return
        }

        liveShowModel?.let {
            isOver = true
            AlertLayout.from(window).show()
            networkStore.liveShowService.liveClose(it.itemId)
                    .map(ResultDataHandler<SummaryDataResult>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { AlertLayout.dismiss(window) }
                    .subscribe({ result ->
                        LiveLogAction.logAnchorCloseLive(liveShowModel?.itemId)
                        showSummaryLayout(result.summary)
                    }, { throwable ->
                        isOver = false
                        ResultErrorHandler.handle(throwable, this)
                    }).let { addDisposable(it) }
        }
    }

    /**
     * Returns the frame layout that holds the left PK anchor's texture view.
     */
    fun getTextureParentView(): RoundedFrameLayout {
        return findViewById(R.id.leftPKAnchorFrameLayout)
    }


    override fun closeStream() {
    }

    /**
     * Always false, because this activity is the broadcaster's.
     */
    override fun isViewer() = false


    /**
     * Passes false as the second argument when logging that an accompanying remote live has
     * closed.
     */
    override fun closeRemoteLiveActionLog(remoteLiveShowModelId: String) {
        LiveLogAction.logAccompanyLiveClose(remoteLiveShowModelId, false)
    }

    /**
     * Open-app and quit-app events are both reported with the Broadcast position; open uses hot
     * start and direct start.
     */
    override fun reportOpenAppSensorsLog() {
        SensorsAppLifeCycleLog.openApp(this, SensorsAppLifeCycleLog.OpenAppType.HotStart,
                SensorPosition.Broadcast, SensorsAppLifeCycleLog.OpenAppSource.DirectStart)
    }

    override fun reportQuitAppSensorsLog() {
        SensorsAppLifeCycleLog.quitApp(this, SensorPosition.Broadcast)
    }

}
