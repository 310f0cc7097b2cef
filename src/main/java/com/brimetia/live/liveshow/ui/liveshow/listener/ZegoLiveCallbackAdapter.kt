/*
 * Gives every ZegoLiveCallback method an empty body, or a log line for publish stop and channel
 * login, so subclasses override only the events they need. onAuxCallback is the only method that
 * must return something, and it hands back a newly built AuxData. The three open methods without
 * override are not interface callbacks: nothing in this class calls them, so they run only when a
 * subclass or caller invokes them directly.
 */
package com.brimetia.live.liveshow.ui.liveshow.listener

import android.graphics.Bitmap
import com.zego.zegoavkit2.AuxData
import com.zego.zegoavkit2.ZegoAVKitCommon
import com.zego.zegoavkit2.callback.ZegoLiveCallback
import quavarix.android.framework.logger.logLazy

open class ZegoLiveCallbackAdapter: ZegoLiveCallback {

    override fun onPublishSucc(streamId: String?, channel: String?, info: HashMap<String, Any>?) {
    }

    override fun onCaptureVideoSize(width: Int, height: Int) {
    }

    override fun onVideoSizeChanged(streamId: String?, width: Int, height: Int) {
    }

    override fun onPublishStop(code: Int, streamId: String?, channel: String?) {
        logLazy { "LIVE_SHOG_BUG_TAG: zego user login onPublishStop" }
    }

    override fun onPlayQualityUpdate(streamID: String, streamQuality: ZegoAVKitCommon.StreamQuality) {

    }

    override fun onPlayStop(code: Int, streamId: String?, channel: String?) {
    }

    override fun onTakeRemoteViewSnapshot(bitmap: Bitmap?, viewIndex: ZegoAVKitCommon.ZegoRemoteViewIndex?) {
    }

    override fun onTakeLocalViewSnapshot(bitmap: Bitmap?) {
    }

    override fun onLoginChannel(liveChannel: String?, retCode: Int) {
        logLazy { "LIVE_SHOG_BUG_TAG: zego user login onLoginChannel" }
    }

    override fun onMixStreamConfigUpdate(code: Int, mixStreamId: String?, info: HashMap<String, Any>?) {

    }

    /**
     * Builds a new AuxData on each call and never reads dataLength.
     */
    override fun onAuxCallback(dataLength: Int): AuxData {
      return AuxData()
    }

    override fun onPlaySucc(streamId: String?, channel: String?) {

    }

    /**
     * Not called by the SDK callback path; streamPublishEnd and startLocalPreview below are the
     * same.
     */
    open fun onPlayTimeOut(streamId: String?) {

    }

    open fun streamPublishEnd() {

    }

    override fun onPublishQualityUpdate(
        streamID: String,
        streamQuality: ZegoAVKitCommon.StreamQuality
    ) {
    }
    open fun startLocalPreview(){

    }
}
