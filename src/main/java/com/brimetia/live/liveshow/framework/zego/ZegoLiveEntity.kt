/*
 * Wraps one ZegoAVKit session for a live room. loginChannel builds the kit and logs it in; the
 * preview, publish, playback, camera and mirror calls then act on that kit, and each of them does
 * nothing while mZegoAVKit is still null. Up to three remote streams play at once, each in a
 * remote view slot of freeViewIndexMap. streamIds lists the played ids, and startPlayTimerMap
 * holds a 20-second timeout timer for each stream. The companion keeps one shared instance, which
 * logoutChannel tears down and clears.
 */
package com.brimetia.live.liveshow.framework.zego

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.TextureView
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.ui.liveshow.listener.ZegoLiveCallbackAdapter
import com.brimetia.live.liveshow.util.AESUtils
import com.zego.zegoavkit2.ZegoAVKit
import com.zego.zegoavkit2.ZegoAVKitCommon
import com.zego.zegoavkit2.ZegoAVKitCommon.ZegoRemoteViewIndex
import com.zego.zegoavkit2.ZegoAvConfig
import com.zego.zegoavkit2.entity.ZegoUser
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.storage.LocalStoreSettings

class ZegoLiveEntity {


    var mZegoAVKit: ZegoAVKit? = null

    var callbackAdapter: ZegoLiveCallbackAdapter? = null

    private val EMPTY_STREAM_ID = "EMPTY_STREAM_ID"

    private var publishStreamId: String? = null
    /**
     * The JvmName gives the generated getter a different JVM name, so it does not clash with the
     * explicit getStreamIds() function below.
     */
    @get:JvmName("playedStreamIds") val streamIds = mutableListOf<String>()

    /**
     * Maps each of the three remote view slots to the stream it shows; EMPTY_STREAM_ID marks a
     * free slot. The slots are filled only by loginChannel, so startPlayStream finds no slot
     * before login.
     */
    private val freeViewIndexMap = mutableMapOf<ZegoRemoteViewIndex, String>()
    /**
     * Holds at most one pending timeout timer per stream id; a timer leaves the map when it fires
     * or when playSucceed or stopPlayStream cancels it.
     */
    private val startPlayTimerMap = mutableMapOf<String, Timer>()

    var isFrontCamera = true

    // Reads the persisted setting; writes update both the field and the setting
    private var isMirror: Boolean = true
        get() = LocalStoreSettings.liveMirrorOpen.get() ?: false
        set(value) {
            // The backing field is written but never read, because the getter always goes to the
            // stored setting, which yields false when unset.
            field = value
            LocalStoreSettings.liveMirrorOpen.set(value)
        }

    var isSoundOpen = true

    val publishId: String?
        get() = publishStreamId

    fun loginChannel(liveShowModel: LiveShowModel, callbackAdapter: ZegoLiveCallbackAdapter?) {
        Log.i("initLiveEngine", "loginChannel in zegolive entity")
        freeViewIndexMap[ZegoRemoteViewIndex.First] = EMPTY_STREAM_ID
        freeViewIndexMap[ZegoRemoteViewIndex.Second] = EMPTY_STREAM_ID
        freeViewIndexMap[ZegoRemoteViewIndex.Third] = EMPTY_STREAM_ID

        this@ZegoLiveEntity.callbackAdapter = callbackAdapter

        val zegoKit = ZegoAVKit()
        // substring(0, 8) throws if the salt is shorter than eight characters, so login fails
        // before the kit is initialised.
        val appSign = AESUtils.decodeAESText(liveShowModel.appSign, AlohaLiveShow.application.getString(R.string.zego_key) + liveShowModel.salt.substring(0, 8))
        zegoKit.setTestEnv(liveShowModel.useTestEnv)
        zegoKit.init(
                liveShowModel.appId,
                appSign,
                AlohaLiveShow.application)

        zegoKit.loginChannel(ZegoUser(liveShowModel.user.userId(), liveShowModel.user.name), liveShowModel.channelId)
        zegoKit.setZegoLiveCallback(callbackAdapter)
        // The kit is published to the field only after init, login and callback registration, so
        // other methods never reach a half-set-up kit.
        mZegoAVKit = zegoKit
        Log.i("initLiveEngine", "loginChannel in zegolive mZegoAVKit " + mZegoAVKit)
    }

    //开始预览
    fun startLocalPreview(localView: TextureView,config: ZegoAvConfig = ZegoAvConfig(ZegoAvConfig.Level.High)) {
        //设置视频参数
        mZegoAVKit?.setAVConfig(config)
        mZegoAVKit?.setLocalView(localView)
        mZegoAVKit?.setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill)
        //开始预览
        mZegoAVKit?.startPreview()
        // Turns beautifying on at the same level that enableBeautifying(true) uses.
        mZegoAVKit?.enableBeautifying(3)
        callbackAdapter?.startLocalPreview()
    }

    //开始推流
    fun startPublishStream(title: String, streamId: String) {
        mZegoAVKit?.startPublish(title, streamId)
        publishStreamId = streamId
    }

    //停止推流
    fun stopPublishStream() {
        logLazy { "StreamId------- stopPublishStream" }
        // Stops the preview as well as the publish and then detaches the local view, so a later
        // broadcast must call startLocalPreview again.
        mZegoAVKit?.stopPreview()
        mZegoAVKit?.stopPublish()
        publishStreamId = null
        mZegoAVKit?.setLocalView(null)
        callbackAdapter?.streamPublishEnd()
    }

    //开始拉流
    fun startPlayStream(streamId: String, textureView: TextureView?) {
        val index = getFreeZegoRemoteViewIndex()
        Log.i("initLiveEngine", "startPlayStream  index  $index  streamId:$streamId  size ${streamIds.size}")
        Log.i("initLiveEngine", "startPlayStream  index  textureView $textureView")
        // With all three slots busy, the request is dropped silently: nothing is played and
        // nothing is recorded.
        if (index != null) {
            mZegoAVKit?.setRemoteViewMode(index, ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill)
            mZegoAVKit?.setRemoteView(index, textureView)
            val startPlay = mZegoAVKit?.startPlayStream(streamId, index)
            Log.i("initLiveEngine", "startplay  $startPlay")
            freeViewIndexMap[index] = streamId
            // Keeps streamIds free of duplicates when the same id is played again.
            if (!streamIds.contains(streamId)) {
                streamIds.add(streamId)
            }
        }
    }

    fun getStreamIds(): List<String> {
        return streamIds
    }

    fun playSucceed(streamId: String) {
        logLazy { "zego playSucceed" }
        stopPlayTimer(streamId)
    }

    fun startPlayTimer(streamId: String) {
        logLazy { "start timer" }
        val timer = Timer()
        // TimerTask runs on the timer's own thread, so the timeout callback and the map removal
        // are posted to the main looper.
        timer.schedule(object : TimerTask() {
            override fun run() {
                logLazy { "timer schedule $streamId" }
                Handler(Looper.getMainLooper()).post {
                    callbackAdapter?.onPlayTimeOut(streamId)
                    startPlayTimerMap.remove(streamId)
                    timer.cancel()
                }
            }

        }, TimeUnit.SECONDS.toMillis(20))
        startPlayTimerMap[streamId] = timer
    }

    fun stopPlayTimer(streamId: String) {
        startPlayTimerMap[streamId]?.cancel()
        startPlayTimerMap.remove(streamId)
    }

    fun stopPlayStream(streamId: String?) {
        Log.i("initLiveEngine", "stopPlayStream  streamId  $streamId")
        // Collects every slot showing this id, but only the first of them is stopped and freed
        // below.
        val zegoRemoteViewIndex = freeViewIndexMap.filter {
            it.value == streamId
        }.keys
        if (zegoRemoteViewIndex.isNotEmpty() && streamId != null) {
            mZegoAVKit?.stopPlayStream(streamId)
            mZegoAVKit?.setRemoteView(zegoRemoteViewIndex.first(), null)
            freeViewIndexMap[zegoRemoteViewIndex.first()] = EMPTY_STREAM_ID
            stopPlayTimer(streamId)
            streamIds.remove(streamId)
        }
    }

    fun stopPlayAllStream() {
        // The adapter is cleared before the streams stop, so no later callback, including a
        // pending timeout, reaches the old listener.
        callbackAdapter = null
        Log.i("initLiveEngine", "stopPlayAllStream")
        for (en in freeViewIndexMap) {
            if (en.value != EMPTY_STREAM_ID) {
                Log.d("initLiveEngine", "stopPlayStream  " + en.value)
                mZegoAVKit?.stopPlayStream(en.value)
                mZegoAVKit?.setRemoteView(en.key, null)
                freeViewIndexMap[en.key] = EMPTY_STREAM_ID
            }
        }
        startPlayTimerMap.values.forEach {
            it.cancel()
        }
        startPlayTimerMap.clear()
        streamIds.clear()
    }

    fun logoutChannel() {
        logLazy { "StreamId------- logoutChannel" }
        stopPlayAllStream()
        mZegoAVKit?.logoutChannel()
        mZegoAVKit?.unInit()
        // Clearing the shared instance makes the next shareInstance() call build a fresh entity,
        // which needs loginChannel again.
        entity = null
        startPlayTimerMap.values.forEach {
            it.cancel()
        }
        startPlayTimerMap.clear()
    }

    fun getStartedStreamIds(): List<String> {
        // The list holds the played slot ids first and the published id last, if one is
        // publishing. For example, with slot Second on "a" and publish "p", it gives ["a", "p"].
        val list = freeViewIndexMap.values.filter { it != EMPTY_STREAM_ID }.toMutableList()
        logLazy { "StreamId------- publishStreamId:$publishStreamId" }
        publishStreamId?.let { list.add(it) }
        return list
    }

    fun enableSpeaker(enable: Boolean){
        isSoundOpen = enable
        mZegoAVKit?.enableSpeaker(enable)
    }

    private fun getFreeZegoRemoteViewIndex(): ZegoRemoteViewIndex? {
        var zegoRemoteViewIndex: ZegoRemoteViewIndex? = null
        // There is no break, so the last free slot in insertion order (First, Second, Third) wins.
        // If all are free, Third is returned; if Third is busy, Second is returned.
        for (index in freeViewIndexMap.keys) {
            if (EMPTY_STREAM_ID == freeViewIndexMap[index]) {
                zegoRemoteViewIndex = index
            }
        }
        return zegoRemoteViewIndex
    }

    fun changeCamera() {
        isFrontCamera = !isFrontCamera
        mZegoAVKit?.setFrontCam(isFrontCamera)
        // The preview mirror is always set to the opposite of the capture mirror. The back camera
        // only turns capture mirroring off and leaves the preview mirror as it was.
        if (isFrontCamera) {
            mZegoAVKit?.enableCaptureMirror(isMirror)
            mZegoAVKit?.enablePreviewMirror(!isMirror)
        } else {
            mZegoAVKit?.enableCaptureMirror(false)
        }
    }

    /**
     * The setting is stored and the tip is shown only for the front camera; with the back camera,
     * only a tip is shown.
     */
    fun changeMirror() {
        if (isFrontCamera) {
            isMirror = !isMirror
            if (isMirror) {
                ToastUtils.showError(R.string.camera_mirror_open_tip)
            } else {
                ToastUtils.showError(R.string.camera_mirror_close_tip)
            }
            mZegoAVKit?.enableCaptureMirror(isMirror)
            mZegoAVKit?.enablePreviewMirror(!isMirror)
        } else {
            ToastUtils.showError(R.string.back_camera_mirror_tip)
        }
    }

    /**
     * Does nothing with the back camera, so the stored setting stays unchanged there.
     */
    fun openMirror(open: Boolean){
        if(isFrontCamera){
            isMirror = open
            mZegoAVKit?.enableCaptureMirror(open)
            mZegoAVKit?.enablePreviewMirror(!open)
        }
    }

    fun enableBeautifying(enable: Boolean) {
        if (enable) {
            mZegoAVKit?.enableBeautifying(3)
        } else {
            mZegoAVKit?.enableBeautifying(0)
        }
    }


    companion object {
        private var entity: ZegoLiveEntity? = null
        /**
         * The instance is created on first use and reused until logoutChannel clears it.
         */
        fun shareInstance(): ZegoLiveEntity {
            if (entity == null) {
                entity = ZegoLiveEntity()
            }
            return entity!!
        }
    }

}
