/*
 * Shows a linked live stream as a small tile with a close icon, a linking overlay and a countdown
 * overlay. config is the entry point: it hides the tile when the model has no remote stream, skips
 * repeat calls for a stream id already listed in the player's streamIds, and otherwise either
 * publishes this device's camera or plays the remote stream into textureView. isPublishDevice
 * decides the publishing side and reads the stored model, so config stores the model before it
 * starts anything. A countdown held in timeAnimator keeps the mic off on the publishing device
 * until it ends, then hides the timer overlay. Taps on the close icon go to closeRemoteView, and
 * taps on the video are posted on EventBus.
 */
package com.brimetia.live.liveshow.ui.liveshow.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.LinkLiveModel
import com.zego.zegoavkit2.ZegoAvConfig

import jp.wasabeef.blurry.Blurry

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.download.ImageLoader
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

class RemoteView : RelativeLayout {


    /**
     * Invoked when the close icon is tapped; while null, taps do nothing.
     */
    public var closeRemoteView: (() -> Unit)? = null
    /**
     * Last model passed to config, kept even when it has no remote stream, so isPublishDevice and
     * the same-stream check always see the latest call.
     */
    private var model: LinkLiveModel? = null


    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    /**
     * Inflates the layout into this view and wires the close icon; every constructor calls it, so
     * the child views exist before config looks them up.
     */
    fun initView() {
        appInflate(R.layout.view_holder_remote_view_for_live, true)

        val iconImageView = findViewById<ImageView>(R.id.closeImageView)
        iconImageView.onSingleClick {
            closeRemoteView?.invoke()
        }
    }

    fun config(model: LinkLiveModel?) {
        Log.d("initLiveEngine8","RemoteView config:  stream:" +model?.remoteLiveModel?.streamId + "  isPublishDevice():"+ isPublishDevice())
        // With no remote model the tile is hidden and the model stored. When the stored stream id
        // matches and the player already lists that id, the call returns early so the running
        // stream is not restarted.
        if (model?.remoteLiveModel == null) {
            val remoteViewLayout = findViewById<RelativeLayout>(R.id.remoteViewLayout)
            remoteViewLayout.visibility = View.GONE
            this.model = model
            return
        } else if (this.model?.remoteLiveModel?.streamId == model.remoteLiveModel.streamId
            && MiniLiveShow.get().zegoAVKit?.streamIds?.contains(model.remoteLiveModel.streamId) == true
        ) {
            // Same stream is already playing
            return
        }


        // Stored before isPublishDevice is called below, because that method reads this.model.
        this.model = model
        val remoteViewLayout = findViewById<RelativeLayout>(R.id.remoteViewLayout)
        remoteViewLayout.visibility = View.VISIBLE

        val remoteLiveModel = model.remoteLiveModel
        logLazy { "init:"+model.init.toString() }
        logLazy { "isLinking:"+model.isLinking.toString() }
        logLazy { "showTimer:"+model.showTimer.toString() }
        Log.d("initLiveEngine2","RemoteView isPublishDevice():" + isPublishDevice() + "  stream:" +model.remoteLiveModel.streamId +"  isPublishDevice():"+ isPublishDevice())
        Log.d("initLiveEngine2","RemoteView contains:" + (MiniLiveShow.get().zegoAVKit?.streamIds?.contains(remoteLiveModel.streamId)))
        Log.d("initLiveEngine2","RemoteView getPublishId:" + ZegoLiveEntity.shareInstance().publishId)
        // The init flag marks the first setup. The publishing device previews and publishes its
        // camera under the remote stream id only while no publishId exists; other devices play the
        // stream. Calls after init has been cleared take the else branch.
        if (this.model != null
            && this.model!!.init
        ) {
            stopTimer()
            if (isPublishDevice()) {
                if (ZegoLiveEntity.shareInstance().publishId == null) {
                    ZegoLiveEntity.shareInstance().startLocalPreview(findViewById<TextureView>(R.id.textureView), ZegoAvConfig(ZegoAvConfig.Level.VeryLow))
                    ZegoLiveEntity.shareInstance().startPublishStream("",remoteLiveModel.streamId);
                    // The mic is turned on later, either by the countdown's end listener or by the
                    // branch without a timer.
                    ZegoLiveEntity.shareInstance().mZegoAVKit?.enableMic(false)
                }
            } else {
                MiniLiveShow.get().zegoAVKit?.startPlayStream(
                    remoteLiveModel.streamId,
                    findViewById<TextureView>(R.id.textureView)
                )
            }


            this.model?.init = false
        }else{
            MiniLiveShow.get().zegoAVKit?.startPlayStream(
                remoteLiveModel.streamId,
                findViewById<TextureView>(R.id.textureView)
            )
        }

        Log.d("initLiveEngine2","isLinking:"+model.isLinking +"  model.showTimer"+ model.showTimer + " isPublishDevice()"+ isPublishDevice() )
        // showTimer is used once: it is reset after the countdown starts, so a repeat config does
        // not restart it. Without a timer, the publishing device gets its mic on right away.
        if (model.showTimer) {
            startTimer()
            model.showTimer = false
        }else{
            if (isPublishDevice()){
                MiniLiveShow.get().zegoAVKit?.mZegoAVKit?.enableMic(true)
            }
            hideLinkingView()
            hideTimerView()
        }

        model.actorLiveModel?.let { actorLiveModel ->

            val iconImageView = findViewById<ImageView>(R.id.closeImageView)
            // INVISIBLE rather than GONE keeps the icon's space in the layout for viewers who may
            // not close the tile.
            iconImageView.visibility = if (actorLiveModel.mine||isPublishDevice()) View.VISIBLE else View.INVISIBLE

            findViewById<AHImageView>(R.id.timerAvatarImageView).appLoad(remoteLiveModel.user.avatarImage)
            findViewById<TextView>(R.id.userNameTextView).text = remoteLiveModel.user.name

            context.apply {
                // The same 4dp radius is applied to all four corners of both the video and the
                // blur containers.
                val cornerSize = dpToPx(this, 4)
                findViewById<RoundedFrameLayout>(R.id.videoViewContainerLayout).setCornerRadius(
                    cornerSize,
                    cornerSize,
                    cornerSize,
                    cornerSize
                )

                findViewById<RoundedFrameLayout>(R.id.blurImageViewContainer).setCornerRadius(
                    cornerSize,
                    cornerSize,
                    cornerSize,
                    cornerSize
                )
            }


            findViewById<RoundedFrameLayout>(R.id.videoViewContainerLayout).onSingleClick {
                val event = ShowMiniProfileEvent(model.remoteLiveModel.user, false, false, "连麦")
                EventBus.getDefault().post(event)
            }
        }

    }


    /**
     * Shows the linking overlay at full opacity, with the avatar and a blurred, darkened copy
     * loaded at the tiny square size; the blur is applied asynchronously when the bitmap arrives.
     */
    private fun fillLinkingView(remoteLiveModel: LiveShowModel) {

        findViewById<AHImageView>(R.id.userAvatarView)
            .appLoad(remoteLiveModel.user.avatarImage)


        ImageLoader(context = context).loadImage(
            model = remoteLiveModel.user.avatarImage,
            width = ImageSizeConstants.SQUARE_TINNY_SIZE.width
        ) { bitmap ->
            bitmap?.let {
                // A recycled bitmap cannot be read, so it is not blurred.
                if (!it.isRecycled) {
                    Blurry.with(context)
                        .async()
                        .radius(15)
                        .color(Color.argb(33, 0, 0, 0))
                        .from(it)
                        .into(findViewById<ImageView>(R.id.linkAvatarImageView))
                }
            }
        }

        findViewById<RelativeLayout>(R.id.linkLayout).alpha = 1f
        findViewById<RelativeLayout>(R.id.linkLayout).visibility = View.VISIBLE

    }

    /**
     * True when this device's GUID equals the remote model's liveStreamSupplierId;
     * TextUtils.equals also counts two nulls as equal. Without a model it is false.
     */
    public fun isPublishDevice():Boolean{
        model?.let {
            return TextUtils.equals(GUID.get(), it.remoteLiveModel?.liveStreamSupplierId)
        }
        return false
    }

    fun hideLinkingView() {
        // Fades out over 300 ms, then becomes GONE after the same delay, so the overlay stops
        // taking up layout.
        findViewById<RelativeLayout>(R.id.linkLayout).animate().alpha(0f).setDuration(300).start()
        findViewById<RelativeLayout>(R.id.linkLayout).postDelayed({
            findViewById<RelativeLayout>(R.id.linkLayout).visibility = View.GONE
        }, 300)
    }


    /**
     * Non-null only while a countdown runs; hideTimerView uses this as its guard.
     */
    var timeAnimator: ValueAnimator? = null

    fun hideTimerView() {
        // No fade while a countdown is running. The end listener clears timeAnimator first, so its
        // own call to this method does fade the overlay.
        if (timeAnimator != null) {
            return
        }

        findViewById<RelativeLayout>(R.id.timerLayout).animate().alpha(0f).setDuration(300).start()

    }

    fun startTimer() {
        hideLinkingView()

        findViewById<RelativeLayout>(R.id.timerLayout).visibility = View.VISIBLE

        var time = 3
        findViewById<TextView>(R.id.timerTextView).text = time.toString()

        findViewById<RelativeLayout>(R.id.timerLayout).alpha = 1f


        // The old countdown's listeners are removed before cancel(), so its end listener does not
        // turn the mic on or fade out the timer shown for this countdown.
        timeAnimator?.removeAllListeners()
        timeAnimator?.cancel()

        // Animates from 1 to 5 over 5000 ms at a linear rate, and the truncated values change
        // every 1.25 s. The text shows 4 minus the value: 1→3, 2→2, 3→1 and 4→0; the final 5 is
        // not shown.
        timeAnimator = ValueAnimator.ofInt(1, 5)

        timeAnimator?.apply {
            duration = (5 * 1000).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                (animation.animatedValue as Int).let {
                    if (it < 5) {
                        findViewById<TextView>(R.id.timerTextView).text = "" + (4 - it)
                    }
                }
            }

            addListener(object : AnimatorListenerAdapter() {
                // Also runs on cancel(), since a cancelled animator still calls onAnimationEnd.
                override fun onAnimationEnd(animation: Animator?) {
                    if (isPublishDevice()){
                        MiniLiveShow.get().zegoAVKit?.mZegoAVKit?.enableMic(true)
                    }
                    timeAnimator = null
                    hideTimerView()
                }
            })
        }


        timeAnimator?.start()

    }

    /**
     * The end listener is still attached, so cancel() here also turns on the publishing device's
     * mic and fades the timer before the field is cleared.
     */
    fun stopTimer() {
        timeAnimator?.cancel()
        timeAnimator = null
    }


}
