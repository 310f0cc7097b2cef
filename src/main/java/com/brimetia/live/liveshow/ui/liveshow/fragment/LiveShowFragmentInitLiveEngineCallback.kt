/*
 * Reacts to live-engine events for one live show by updating the owning LiveShowFragment and,
 * through safe casts, its hosting activity. Publish start and end set the fragment's isConnection
 * flag, refresh its show info and call notifyGrpcLiveStart. Playback success hides the stream mask
 * and writes a fetch log. A size change on the remote stream reports playSucceed to the fragment's
 * AV kit. A play timeout clears the connection and refreshes the show, then tells the activity
 * about streams the refreshed model no longer lists. If the host is not a LiveShowPagerActivity,
 * the activity notifications are skipped.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.util.Log
import android.view.View
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import com.brimetia.live.liveshow.ui.liveshow.listener.ZegoLiveCallbackAdapter
import com.brimetia.live.liveshow.R
import quavarix.android.framework.logger.actions.LiveLogAction

class LiveShowFragmentInitLiveEngineCallback(val liveShowModel: LiveShowModel, private val fragment: LiveShowFragment) : ZegoLiveCallbackAdapter() {
    override fun streamPublishEnd() {
        // When publishing ends, the fragment is marked disconnected, its info is refreshed, and
        // this show's itemId is reported with flag true.
        fragment.isConnection = false
        Log.d("initLiveEngine8 remote", "streamPublishEnd")
        fragment.refreshLiveShowInfo()
        (fragment.activity as? LiveShowPagerActivity)?.notifyGrpcLiveStart(liveShowModel.itemId, true)
    }


    override fun onPublishSucc(streamId: String?, channelId: String?, info: HashMap<String, Any>?) {
        // Success events for any other channel are ignored. A null channelId matches only when the
        // model's channelId is also null.
        if (channelId == liveShowModel.channelId) {
            Log.d("initLiveEngine8 remote", "onPublishSucc ${Thread.currentThread()}")

            fragment.streamPublishSuccess()

        }

    }

    /**
     * Neither channelId nor errorCode is checked, so the activity gets the same two notifications
     * whether the login succeeded or failed.
     */
    override fun onLoginChannel(channelId: String?, errorCode: Int) {
        (fragment.activity as? LiveShowPagerActivity)?.notifyGrpcLiveStart(liveShowModel.itemId, true)
        (fragment.activity as? LiveShowPagerActivity)?.notifyRemoteChange(liveShowModel,false)

    }

    override fun onPlayStop(code: Int, streamId: String?, msg: String?) {
        Log.i("initLiveEngine8","onPlayStop  p0 = $code" + " \n p1= $streamId" + " \n p2 = $msg ======== ===")

    }

    override fun startLocalPreview() {


        fragment.isConnection = true
        // The id comes from the activity, not from liveShowModel. Unlike streamPublishEnd, the
        // notification here passes flag false.
        val publishLiveId = (fragment.activity as? LiveShowPagerActivity)?.findPublishLiveId()
        Log.d("initLiveEngine8 remote", "startLocalPreview")
        fragment.refreshLiveShowInfo()
        (fragment.activity as? LiveShowPagerActivity)?.notifyGrpcLiveStart(publishLiveId, false)

    }

    override fun onPlaySucc(streamId: String?, channelId: String?) {
        super.onPlaySucc(streamId, channelId)
        // requireView throws if the fragment has no view, so this callback relies on arriving
        // while the view exists.
        fragment.requireView().findViewById<View>(R.id.liveshowstreamMask)?.visibility = View.GONE

        Log.i("initLiveEngine8","initLiveEngine  onPlaySucc p0 = $streamId" + " ======== ===" + " p1 $channelId  liveshowstreamMask ${fragment.requireView().findViewById<View>(R.id.liveshowstreamMask) == null}")
        // The fetch-success log is written only when channelId is non-null.
        channelId?.also { LiveLogAction.logAnchorStreamFetchSuccess(it, streamId, liveShowModel.recommendId) }

    }

    override fun onVideoSizeChanged(streamId: String?, width: Int, height: Int) {
        super.onVideoSizeChanged(streamId, width, height)
        Log.i("initLiveEngine8","initLiveEngine  onVideoSizeChanged ========p0 $streamId  p1 $width  p2 $height ===")
        val baseLiveShowActivity = fragment.activity as? BaseLiveShowActivity
        // playSucceed is reported only for the remote model's own stream. For example, a size
        // change on stream "a" while the remote stream is "b" is ignored, and so is any null
        // streamId or missing remote model.
        if (baseLiveShowActivity?.remoteModel != null && streamId != null && baseLiveShowActivity?.remoteModel?.remoteLiveModel?.streamId==streamId){
            fragment.zegoAVKit?.playSucceed(streamId)
        }
    }

    override fun onPlayTimeOut(streamId: String?) {
        super.onPlayTimeOut(streamId)
        fragment.isConnection = false
        Log.d("initLiveEngine8 remote", "onPlayTimeOut")
        // After the refresh, a timed-out stream that is missing from connectLive triggers the
        // activity's timeout change. A null connectLive counts as missing, while a stream still
        // listed is left alone.
        fragment.refreshLiveShowInfo{
            val find = liveShowModel.connectLive?.filter {
                it.streamId == streamId
            }?.firstOrNull()
            if (find == null){
                (fragment.activity as? LiveShowPagerActivity)?.notifyRemoteLiveChangeByConnectTimeOut(streamId)
            }
        }
    }
}
