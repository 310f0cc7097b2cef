/*
 * Shows a live stream in a floating overlay window drawn over other apps, kept as one shared
 * instance obtained through the companion `get()`. `openMiniLiveShow` stores the model and checks
 * the overlay permission. It then builds the shared `layoutParams` and a `MiniLiveShowWrapper`,
 * attaches them to the `WindowManager` and logs the entry. `closeMiniLiveShow` detaches the view
 * and either stops the streams or releases the engine. PK and co-host callbacks switch the window
 * between a portrait and a landscape size and snap it to the nearer side, while drags from the
 * wrapper move it through `updateWindowLayoutParams`. `lastX`/`lastY` keep the window position
 * across openings, and `lastSoundStatus` carries the mute state across a close/open cycle and
 * across video playback elsewhere in the app.
 */
package com.brimetia.live.liveshow.ui.liveshow.utils

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LiveConnectEndConnectorMessage
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsMiniLiveShowLog
import com.brimetia.live.liveshow.sensorslog.SensorsSettingLog
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource
import com.brimetia.live.liveshow.ui.liveshow.wrapper.MiniLiveShowWrapper

import kotlin.math.abs

import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.storage.LocalStoreSettings

class MiniLiveShow : BaseMiniLiveShow() {
    /**
     * Invoked with false only from `MINI_SOUND_CLICK`, when the user unmutes the mini window while
     * a video is marked as playing.
     */
    var soundEvent: ((Boolean) -> Unit)? = null
    var isOpenProfile: Boolean = false
    /**
     * Passed on to `LiveStarter.starterForViewer` when the mini window is clicked.
     */
    var source: LiveshowOpenSource? =
        null //打开小窗口的入口
    /**
     * Playback engine for the window; `releaseLiveEngine` sets it to null, and
     * `miniLiveShowIsOpen` and `getLiveShowState` treat null as nothing playing.
     */
    var zegoAVKit: ZegoLiveEntity? = null
    /**
     * Set back to true after every successful open.
     */
    var isProfileMiniLiveClose: Boolean = true //关闭个人页面小窗口
    var userModel: UserModel? = null
    /**
     * Sent once in the enter log and then cleared, and cleared again on close, so a stale entry
     * method is never reported twice.
     */
    var enterMethod: String? = null
    /**
     * Set only after the view is attached; on close it yields the stay length in seconds, or -1
     * when it was never set.
     */
    private var miniLiveStartTime: Long? = null //小窗口开始时间
    /**
     * Non-null only while a mute state is waiting to be restored; every restore sets it back to
     * null.
     */
    private var lastSoundStatus: Boolean? = null //退出小窗口前声音状态
    private var isVideoPlaying: Boolean = false //视频播放中标志
    /**
     * Remembered window offsets; both being 0 is read as "no position yet" by `initLayoutParams`.
     */
    private var lastX: Int = 0
    private var lastY: Int = 0
    /**
     * Defaults to true; in `releaseLiveEngine` a true value also leaves the room and logs the
     * engine out.
     */
    private var activityNotLive = true //判断进入直播间的activity是否是直播间
    private var systemService: WindowManager? = null
    private var miniLiveShowWrapper: MiniLiveShowWrapper? = null
    /**
     * One params object reused for every opening and changed in place by drags, PK and co-host
     * resizes.
     */
    private val layoutParams = WindowManager.LayoutParams()
    val windowsLayoutParams: WindowManager.LayoutParams
        get() = layoutParams

    /**
     * null means the permission dialog is showing and no answer exists yet; true means overlays
     * are allowed.
     */
    private var isPermissionOpen: Boolean? = null

    fun openMiniLiveShow(
        liveShowModel: LiveShowModel? = null,
        activityNotLive: Boolean? = null,
        activity: Activity? = null,
        userModel: UserModel? = null,
        handle: (() -> Unit)? = null
    ) {
        // Only non-null arguments overwrite the stored values, so a call without a model reuses
        // the previous one.
        initModel(activityNotLive, liveShowModel, userModel)
        firstUpdateSensorLog(activity)
        // A null result (dialog shown) skips the whole block, so this call adds no window at all.
        getPermission(activity, handle)?.let { isOpen ->
            Log.d("openMiniLiveShow", isOpen.toString())
            if (isOpen) {
                try {
                    // Guards against adding a second overlay while one is attached.
                    if (
                        hasView ||
                        AlohaLiveShow.application.baseContext == null
                    ) return
                    // Registered before `addView`, so the failure branch below has to unregister
                    // it again.
                    registerGrpcEvent()
                    systemService = (AlohaLiveShow.application.baseContext.getSystemService(Context.WINDOW_SERVICE)) as? WindowManager
                    initLayoutParams(AlohaLiveShow.application.baseContext)
                    initView(AlohaLiveShow.application.baseContext)
                    try {
                        systemService?.addView(miniLiveShowWrapper, layoutParams)
                    } catch (e: Exception) {
                        Log.e("MiniLiveUtil", "addView failed", e)
                        // `initView` has already set `hasView` to true, so it is reset here to
                        // keep later close calls from touching a detached view.
                        hasView = false
                        unRegisterGrpcEvent()
                        releaseLiveEngine()
                        return
                    }
                    // The timer starts only once the window is really on screen.
                    miniLiveStartTime = System.currentTimeMillis()
                    initSensorLog()
                    // Re-applies the mute state saved by the previous close, then clears it so it
                    // is applied once.
                    lastSoundStatus?.let {
                        miniLiveShowWrapper?.setSoundState(it)
                        lastSoundStatus = null
                    }
                    needLiveRoom = true
                    isProfileMiniLiveClose = true
                } catch (e: Exception) {
                }
            } else {
                // false comes from the user turning the mini-window setting off, so the engine is
                // released instead of shown.
                releaseLiveEngine()
            }
        }
    }

    fun closeMiniLiveShow(closeSource: String? = null, notLiveRoom: Boolean = false) {
        // Makes repeated closes harmless, because `hasView` is cleared before any teardown.
        if (!hasView) return
        hasView = false
        unRegisterGrpcEvent()
        initSensorLog(false, closeSource)
        // Saved before removal so the next open can restore the same mute state.
        lastSoundStatus = miniLiveShowWrapper?.getSoundState()
        systemService?.removeViewImmediate(miniLiveShowWrapper)
        // With `notLiveRoom` the streams stop but the engine stays logged in. For example, a click
        // on the window closes it this way just before reopening the live room.
        if (notLiveRoom)
            zegoAVKit?.stopPlayAllStream()
        else
            releaseLiveEngine()
    }

    //秀场小窗口统计
    private fun initSensorLog(isOpen: Boolean = true, closeSource: String? = null) {
        // The type is derived from the model: a non-empty `connectLive` gives "连麦", otherwise a
        // `pkingInfo` gives "PK". When neither applies, the previous value is kept.
        liveShowModel?.let {
            if (it.connectLive?.isNotEmpty() == true) {
                liveType = "连麦"
            } else if (it.pkingInfo != null) {
                liveType = "PK"
            }
        }
        if (isOpen) {
            SensorsMiniLiveShowLog.enterMiniWindow(
                enterMethod,
                liveShowModel?.itemId,
                liveShowModel?.user?.userId(),
                liveShowModel?.user?.nickname,
                liveShowModel?.user?.anchorLevel,
                liveShowModel?.user?.viewerLevel,
                liveShowModel?.user?.aloha,
                liveType
            )
            enterMethod = null

        } else {
            // Whole seconds since the open. For example, a start 12,400 ms ago gives 12400 / 1000
            // = 12.
            val time: Int =
                (miniLiveStartTime?.let { ((System.currentTimeMillis() - it).toInt() / 1000) }
                    ?: -1)

            // The type is overwritten with "已结束" when there is no engine, or when the engine's
            // stream list is empty (a null list does not match).
            zegoAVKit?.let {
                if (it.streamIds?.size == 0) {
                    liveType = "已结束"
                }
            } ?: kotlin.run {
                liveType = "已结束"
            }
            SensorsMiniLiveShowLog.miniWindowClose(
                closeSource,
                time,
                liveShowModel?.itemId,
                liveShowModel?.user?.userId(),
                liveShowModel?.user?.nickname,
                liveShowModel?.user?.anchorLevel,
                liveShowModel?.user?.viewerLevel,
                liveShowModel?.user?.aloha,
                liveType
            )
            enterMethod = null
            miniLiveStartTime = null
        }
    }

    //获取小窗口权限
    fun getPermission(
        activity: Activity? = null,
        handle: (() -> Unit)? = null,
        isSetting: Boolean = false
    ): Boolean? {
        // Without an activity no check is made; the cached answer is returned, which is null
        // before any check with an activity.
        if (activity == null) return isPermissionOpen

        // Any stored value except an explicit false counts as enabled; `isSetting` bypasses the
        // stored setting entirely.
        val hasPermission =
            LocalStoreSettings.miniLiveOpen.get() != false || isSetting
        // With the setting off, `handle` runs and false is returned, which makes
        // `openMiniLiveShow` release the engine.
        if (!hasPermission) {
            handle?.let { it() }
            return false
        }
        // Overlay permission is checked only from API 23 on; on older releases this goes straight
        // to the granted branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            val builder = AlertDialogExtension.createBuilder(activity)
            builder.setMessage(activity.getString(R.string.mini_live_permission))
            // Opens the system overlay settings for this package with `PERMISSION_REQUEST_CODE`;
            // `handle` does not run on this path.
            builder.setPositiveButton(R.string.go_to_open) { dialog, _ ->
                dialog.dismiss()
                val intent =
                    Intent().setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.data =
                    Uri.parse("package:" + activity.packageName)
                try {
                    activity.startActivityForResult(
                        intent,
                        PERMISSION_REQUEST_CODE
                    )
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }

            // Declining releases the engine, logs the refusal and then runs `handle`.
            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                releaseLiveEngine()
                SensorsSettingLog.miniWindowPermissionSwitch(false)
                dialog.dismiss()
                handle?.let { it() }
            }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false)
            builder.createAndShow()
            // Stays null until the user decides, so callers treat the result as pending.
            isPermissionOpen = null
        } else {
            // When the permission is already granted, `handle` runs before true is returned.
            handle?.let { it() }
            isPermissionOpen = true
        }
        return isPermissionOpen
    }

    /**
     * Checks and logs the overlay permission with no dialog, settings lookup or cached state; on
     * API levels below 23 it returns true.
     */
    fun getPermission(activity: Activity? = null): Boolean {
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                activity
            )
        ) {
            SensorsSettingLog.miniWindowPermissionSwitch(false)
            false
        } else {
            SensorsSettingLog.miniWindowPermissionSwitch(true)
            true
        })
    }

    //修改声音来源
    /**
     * miniLiveIsPlay: 暂停或播放 true:播放 false: 暂停
     *
     */
    fun changeSpeaker(
        liveShowEnum: MiniLiveShowSoundEnum,
        videoIsPlay: Boolean = true,
        miniLiveIsPlay: Boolean = true
    ) {
        // Sound changes are ignored while no overlay is attached.
        if (!hasView) return
        when (liveShowEnum) {
            // A starting video with `videoIsPlay` mutes an audible mini window and remembers true,
            // so `VIDEO_END` can unmute it later.
            MiniLiveShowSoundEnum.VIDEO_START -> {
                isVideoPlaying = true
                zegoAVKit?.takeIf { videoIsPlay }?.run {
                    miniLiveShowWrapper?.takeIf { it.getSoundState() == true }?.run {
                        lastSoundStatus = true
                        miniLiveShowWrapper?.setSoundState(false)
                    }
                }
            }
            // Restores the sound that `VIDEO_START` or `VIDEO_SOUND_CLICK` muted, if any.
            MiniLiveShowSoundEnum.VIDEO_END -> {
                isVideoPlaying = false
                initLiveShowSound()
            }
            MiniLiveShowSoundEnum.MINI_SOUND_CLICK -> {
                // The log records the inverse of `miniLiveIsPlay`; for example, `miniLiveIsPlay` =
                // true is logged as false.
                val sensorSoundStatus = !miniLiveIsPlay
                SensorsMiniLiveShowLog.miniWindowMuteClick(
                    sensorSoundStatus,
                    liveShowModel?.itemId,
                    liveShowModel?.user?.userId(),
                    liveShowModel?.user?.nickname,
                    liveShowModel?.user?.anchorLevel,
                    liveShowModel?.user?.viewerLevel,
                    liveShowModel?.user?.aloha,
                    liveType
                )
                if (miniLiveIsPlay && isVideoPlaying) {
                    soundEvent?.invoke(false)
                }
            }
            // Turning video sound on mutes the mini window and remembers it; turning it off
            // restores the mini window's earlier state.
            MiniLiveShowSoundEnum.VIDEO_SOUND_CLICK -> {
                miniLiveShowWrapper?.run {
                    if (videoIsPlay) {
                        if (this.getSoundState() == true) {
                            lastSoundStatus = true
                            miniLiveShowWrapper?.setSoundState(false)
                        }
                    } else {
                        initLiveShowSound()
                    }
                }
            }
        }
    }

    /**
     * Applies the saved mute state at most once, then clears it.
     */
    private fun initLiveShowSound() {
        lastSoundStatus?.let {
            miniLiveShowWrapper?.setSoundState(it)
            lastSoundStatus = null
        }
    }

    fun activityNotLive(): Boolean {
        return activityNotLive
    }

    fun setActivityNotLive(activityIsNotLive: Boolean) {
        activityNotLive = activityIsNotLive
    }

    /**
     * Streams always stop and the reference is always dropped, so a later open needs a new engine
     * assigned. Leaving the room and logging out happen only when forced or when `activityNotLive`
     * is true.
     */
    fun releaseLiveEngine(releaseLive: Boolean = false) {
        zegoAVKit?.stopPlayAllStream()
        if (releaseLive || activityNotLive) {
            Log.d("MiniLiveUtil", "releaseLiveEngine")
            leaveRoom()
            zegoAVKit?.logoutChannel()
        }
        zegoAVKit = null
    }

    //秀场直播间关闭
    override fun liveEnd() {
        zegoAVKit?.stopPlayAllStream()
        miniLiveShowWrapper?.liveEnd()
    }

    //秀场直播PK相关
    override fun pkStart(streamId: String) {
        Log.d("LivePkStart MiniLive", "streamId:$streamId  ${zegoAVKit?.streamIds?.size}")
        pkStreamId = streamId
        setLayoutParams(miniLiveShowWrapper?.context, true)
        miniLiveShowWrapper?.setConnectState(streamId)
        systemService?.updateViewLayout(miniLiveShowWrapper, layoutParams)

    }

    override fun pkEnd() {
        // With at most one started stream, only the PK id is cleared and the window keeps its
        // size.
        if ((zegoAVKit?.getStartedStreamIds()?.size ?: 0) <= 1) {
            pkStreamId = null
            return
        }

        miniLiveShowWrapper?.run {
            setLayoutParams(this.context, false)
            this.setConnectState(pkStreamId, false)
            //判断位置
            pkStreamId = null
            val windowParams = this@MiniLiveShow.layoutParams
            // Snaps to the nearer side. Offsets are measured from the right edge because gravity
            // is END. For example, a 1080 px screen and a 324 px window give a threshold of (1080
            // - 324) / 2 = 378, so x = 500 snaps to 756 (left edge) and x = 200 snaps to 0 (right
            // edge).
            if (abs(windowParams.x) > (this.context.screenWidth() - windowParams.width) / 2) {
                updateWindowLayoutParams(
                    this.context.screenWidth() - windowParams.width,
                    null,
                    true,
                    false
                )
            } else {
                updateWindowLayoutParams(0, null, true, false)
            }
        } ?: run {
            // With no wrapper, only the PK id is cleared.
            pkStreamId = null
        }

    }

    //秀场直播连麦相关
    override fun connectStart() {
        // Acts only when an engine exists and the model lists at least one co-host, whose first
        // entry supplies the stream.
        if (zegoAVKit != null) {
            liveShowModel?.connectLive?.firstOrNull()?.let {
                setLayoutParams(miniLiveShowWrapper?.context, true)
                miniLiveShowWrapper?.setConnectState(it.streamId)
                systemService?.updateViewLayout(miniLiveShowWrapper, layoutParams)
            }
        }
    }


    override fun connectEnd(messageModel: LiveConnectEndConnectorMessage) {
        // The size is reset even if the wrapper is null, but it is only applied to the window
        // inside the block.
        setLayoutParams(miniLiveShowWrapper?.context, false)
        miniLiveShowWrapper?.run {
            this.setConnectState(messageModel.entity?.accompanyLiveShowId, false)
            val windowParams = this@MiniLiveShow.layoutParams
            if (abs(windowParams.x) > (this.context.screenWidth() - windowParams.width) / 2) {
                updateWindowLayoutParams(
                    this.context.screenWidth() - windowParams.width,
                    null,
                    true,
                    false
                )
            } else {
                updateWindowLayoutParams(0, null, true, false)
            }
        }
    }

    /**
     * With `isEnd` false, x and y are drag deltas subtracted from offsets that are measured from
     * the bottom-right corner. With `isEnd` true, x is an absolute offset, y stays unchanged and
     * the final position is remembered.
     */
    private fun updateWindowLayoutParams(
        x: Int? = null,
        y: Int? = null,
        isEnd: Boolean,
        animation: Boolean = true
    ) {
        if (!isEnd) {
            x?.run {
                layoutParams.x -= x
            }
            y?.run {
                layoutParams.y -= y
            }
            systemService?.updateViewLayout(miniLiveShowWrapper, layoutParams)
        } else {
            x?.run {
                layoutParams.x = x
            }
            // Stored so the next `initLayoutParams` reopens the window at the same place.
            lastX = layoutParams.x
            lastY = layoutParams.y
            systemService?.updateViewLayout(miniLiveShowWrapper, layoutParams)
            if(animation){
                val animX: ObjectAnimator? =
                    ObjectAnimator.ofFloat(miniLiveShowWrapper, View.SCALE_X, 1.0f, 0.95f, 1.0f, 0.96f, 1.0f)
                val animY: ObjectAnimator? =
                    ObjectAnimator.ofFloat(miniLiveShowWrapper, View.SCALE_Y, 1.0f, 0.95f, 1.0f, 0.96f, 1.0f)

                val animSetXY = AnimatorSet()
                animSetXY.play(animX).with(animY)
                animSetXY.interpolator = AccelerateDecelerateInterpolator()
                animSetXY.duration = 1000
                animSetXY.start()
            }
        }
    }

    /**
     * The co-host size is landscape (156×116 dp) and the single-anchor size is portrait (108×156
     * dp); the dp values are turned into pixels for this context.
     */
    private fun setLayoutParams(context: Context?, isConnectStart: Boolean) {
        if (isConnectStart) {
            layoutParams.width = context.dpToPx(CONNECT_WIDTH)
            layoutParams.height = context.dpToPx(CONNECT_HEIGHT)
        } else {
            layoutParams.width = context.dpToPx(ACTOR_WIDTH)
            layoutParams.height = context.dpToPx(ACTOR_HEIGHT)
        }
    }

    private fun initLayoutParams(context: Context) {
        layoutParams.run {
            // These values are overwritten just below by `setLayoutParams`.
            width = context.dpToPx(ACTOR_WIDTH)
            height = context.dpToPx(ACTOR_HEIGHT)
            windowAnimations = android.R.style.Animation_Translucent
            Log.d("MiniLiveUtil", "initLayoutParams streamIds:${zegoAVKit?.streamIds?.size}")
            // Exactly one stream gives the anchor size; any other count, a null list or no engine
            // gives the co-host size.
            if (zegoAVKit?.streamIds?.size == 1) {
                setLayoutParams(context, false)
            } else {
                setLayoutParams(context, true)
            }
            gravity = Gravity.END or Gravity.BOTTOM
            // Without a remembered position the window starts at the right edge, 48 dp above the
            // bottom; otherwise it reopens where it was last dropped.
            if (lastX == 0 && lastY == 0) {
                lastX = 0
                lastY = context.dpToPx(48)
                layoutParams.x = lastX
                layoutParams.y = lastY
            } else {
                layoutParams.x = lastX
                layoutParams.y = lastY
            }
            // Manual permission for mini window
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_PHONE
                }
            } else {
                val packageManager = context.packageManager
                if (packageManager != null && packageManager.checkPermission(
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        context.packageName
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    WindowManager.LayoutParams.TYPE_TOAST
                }
            }
            // Not focusable, so key input keeps going to the app underneath.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.RGBA_8888
        }
    }

    /**
     * Builds the wrapper on the application context, not the activity context, which lets the
     * window outlive the activity that opened it.
     */
    private fun initView(context: Context) {
        miniLiveShowWrapper = MiniLiveShowWrapper(context)
        miniLiveShowWrapper?.initTextureView(this.liveShowModel?.streamId)

        // Drags from the wrapper flow straight into `updateWindowLayoutParams`.
        miniLiveShowWrapper?.touchEvent = { x, y, isEnd ->
            updateWindowLayoutParams(x, y, isEnd)
        }
        miniLiveShowWrapper?.clickEvent = {
            liveShowModel?.let {
                SensorsMiniLiveShowLog.miniWindowClick(
                    it.itemId,
                    it.user?.userId(),
                    it.user?.nickname,
                    it.user?.anchorLevel,
                    it.user?.viewerLevel,
                    it.user?.aloha,
                    liveType
                )
                // Closes with `notLiveRoom` = true, so the streams stop without leaving the room
                // before the viewer screen is started with the same model.
                closeMiniLiveShow("小窗回到直播", true)
                LiveStarter.starterForViewer(
                    AlohaLiveShow.application.baseContext,
                    it,
                    source,
                    "小窗点击"
                )
            }
        }
        // Set before `addView` runs; `openMiniLiveShow` resets it if attaching fails.
        hasView = true
    }

    private fun initModel(
        activityNotLive: Boolean?,
        liveShowModel: LiveShowModel?,
        userModel: UserModel?
    ) {
        activityNotLive?.let {
            this.activityNotLive = activityNotLive
        }
        liveShowModel?.let {
            this.liveShowModel = liveShowModel
        }
        userModel?.let {
            this.userModel = userModel
        }
    }

    private fun firstUpdateSensorLog(activity: Activity?) {
        // Runs once per install, because the flag is turned off before anything is logged.
        if (LocalStoreSettings.isFirstMiniLiveOpen.get() == true) {
            LocalStoreSettings.isFirstMiniLiveOpen.set(false)
            // The stored flag is the inverse of the current grant: true when overlays are not yet
            // allowed, false when they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                LocalStoreSettings.lastMiniLiveSettingIsOpen.set(true)
                SensorsSettingLog.miniWindowPermissionSwitch(false)
            } else {
                LocalStoreSettings.lastMiniLiveSettingIsOpen.set(false)
                SensorsSettingLog.miniWindowPermissionSwitch(true)
            }
        }
    }

    /**
     * The checks run in order: no engine gives "over" inside a live-room activity, an attached
     * window gives its sound state, a live-room activity gives "running", and anything else gives
     * null.
     */
    fun getLiveShowState(activity: Activity?): SensorsAppLifeCycleLog.LiveShowState? {
        if (zegoAVKit == null) {
            return if (activity is BaseLiveShowActivity) {
                SensorsAppLifeCycleLog.LiveShowState.LiveBroadcastIsOver
            } else {
                null
            }
        } else if (hasView) {
            return if (zegoAVKit?.isSoundOpen == true) {
                SensorsAppLifeCycleLog.LiveShowState.MiniLiveShowSoundOpen
            } else {
                SensorsAppLifeCycleLog.LiveShowState.MiniLiveShowSoundClose
            }
        } else if (activity is BaseLiveShowActivity) {
            return SensorsAppLifeCycleLog.LiveShowState.LiveRoomRunning
        }
        return null
    }

    /**
     * Both a live engine and an attached view are needed.
     */
    fun miniLiveShowIsOpen(): Boolean {
        return zegoAVKit != null && hasView
    }

    companion object {

        private var instance: MiniLiveShow? = null
        /**
         * Sizes in dp; the `ACTOR_*` values are the single-anchor size and the `CONNECT_*` values
         * are the PK and co-host size.
         */
        const val ACTOR_WIDTH = 108
        const val ACTOR_HEIGHT = 156
        const val CONNECT_WIDTH = 156
        const val CONNECT_HEIGHT = 116
        /**
         * The request code given to the overlay settings screen started from the permission
         * dialog.
         */
        const val PERMISSION_REQUEST_CODE = 200

        @Synchronized
        fun get(): MiniLiveShow {
            if (instance == null) {
                instance = MiniLiveShow()
            }
            return instance!!
        }
    }

}
