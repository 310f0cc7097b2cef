/*
 * Plays a startup video ad full-screen and runs a countdown over its show time, logging show,
 * completion, skip and click events. onViewCreated reads the config from the arguments and reads
 * the video size from the file, which sets the view's aspect ratio once the surface is ready. It
 * then starts playback and a ValueAnimator whose updates refresh the skip label. The animator's
 * end, a skip click and a video click all report through the listener passed to newInstance, and
 * onPause stops playback and cancels the countdown.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsStartupLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import com.brimetia.live.liveshow.ui.startup.model.StartupAdHelperModel

import kotlinx.android.synthetic.main.fragment_aloha_startup_video.*
import kotlinx.android.synthetic.main.fragment_aloha_startup_video.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.actions.StartupLogAction
import quavarix.android.framework.logger.type.StartupAdType
import quavarix.android.framework.view.video.VideoView

class StartupVideoFragment : BaseFragment() {
    /**
     * Set only by newInstance and not kept in the arguments, so every call on it is skipped while
     * it is null.
     */
    private var listener: StartupMediaListener? = null
    /**
     * Holds the running countdown so the skip click, the video click and onPause can cancel it.
     */
    private var countDownAnimator: Animator? = null

    /**
     * Read lazily from the arguments written by newInstance. When they hold no model it is null,
     * and onViewCreated then does nothing beyond the media helper call.
     */
    private val startupConfig: StartupAdHelperModel? by lazy {
        arguments?.getModel(StartupAdHelperModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_aloha_startup_video)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken before any setup so the skip and click logs can report how long the ad has been on
        // screen.
        val showStartTime = System.currentTimeMillis()
        StartupMediaHelper.customStartupMediaConfig(startupConfig)
        startupConfig?.let { startupVideoModel ->
            StartupLogAction.instance.logSplashShow(startupConfig?.startupMediaModel?.id, StartupAdType.Video)
            SensorsStartupLog.startupShow("视频", startupConfig?.startupMediaModel?.id, true, null, 0.0f)

            // The video's own dimensions are read from the file before playback, and the retriever
            // is released once both values are taken.
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(startupVideoModel.path)
            val videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toFloat()
            val videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toFloat()
            mediaMetadataRetriever.release()

            view.startupVideoView.videoViewListener = object : VideoView.VideoViewListenerAdapter() {
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?) {
                    startupVideoView.stopVideo()
                }

                override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                    super.onSurfaceTextureAvailable(surface, width, height)
                    // The ratio is height over width, so a video 1080 wide and 1920 high gives
                    // about 1.78.
                    startupVideoView.setAspectRatio(videoHeight / videoWidth)
                }
            }

            view.startupVideoView.startVideo(startupVideoModel.path)

            view.startupVideoView.getNewVideoPlayer().startVideo()
            // Show time is in milliseconds and defaults to 5000 when unset. maxProgress keeps only
            // whole seconds, so 5000 gives 5 and 5500 also gives 5.
            val showTime = startupVideoModel.startupMediaModel?.showTime ?: 5000L
            val maxProgress = showTime.div(1000).toInt()
            // Given a single value, the animator counts linearly from 0 up to maxProgress over
            // showTime, so each step takes about one second.
            val animator = ValueAnimator.ofInt(maxProgress)
            animator.duration = showTime
            animator.interpolator = LinearInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    listener?.startupMediaFinish()
                }
            })
            animator.addUpdateListener {
                // Remaining seconds: with maxProgress 5, an animated value of 2 shows 3, and the
                // final value 5 gives 0, which logs completion.
                val count = maxProgress - (it.animatedValue as Int)
                if (count == 0) {
                    StartupLogAction.instance.logSplashComplete(startupConfig?.startupMediaModel?.id, StartupAdType.Video)
                    SensorsStartupLog.startupCompleteDisplay("视频", startupConfig?.startupMediaModel?.id)
                }
                startupVideoSkipTextView.text = context?.getString(R.string.advertisement_skip_count, maxProgress - it.animatedValue as Int)
            }
            countDownAnimator = animator
            countDownAnimator?.start()

            view.startupVideoSkipTextView.onSingleClick {
                StartupLogAction.instance.logSplashSkip(startupConfig?.startupMediaModel?.id, System.currentTimeMillis() - showStartTime, StartupAdType.Video)
                SensorsStartupLog.skipClick("视频", startupConfig?.startupMediaModel?.id)
                // Listeners are removed first because cancel also runs onAnimationEnd, which would
                // otherwise report finish a second time.
                countDownAnimator?.removeAllListeners()
                countDownAnimator?.cancel()
                listener?.startupMediaFinish()
            }
            view.startupVideoView.onSingleClick {
                // Cancelling here still runs the end listener, so with a non-empty url
                // startupMediaFinish is reported as well as openUrl. With an empty url the
                // countdown keeps running.
                if (!startupVideoModel.startupMediaModel?.url.isNullOrEmpty()) {
                    countDownAnimator?.cancel()
                }
                StartupLogAction.instance.logSplashClick(startupConfig?.startupMediaModel?.id, System.currentTimeMillis() - showStartTime, StartupAdType.Video)
                SensorsStartupLog.startupClick("视频", startupConfig?.startupMediaModel?.id)
                listener?.openUrl(startupVideoModel.startupMediaModel?.url)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        startupVideoView.stopVideo()
        // While the countdown is running, this cancel also fires onAnimationEnd, so pausing
        // reports startupMediaFinish to the listener.
        countDownAnimator?.cancel()
    }

    companion object {
        fun newInstance(startupMediaConfig: StartupAdHelperModel, listener: StartupMediaListener?): StartupVideoFragment {
            val startupVideoFragment = StartupVideoFragment()
            startupVideoFragment.arguments = Bundle().apply {
                putModel(startupMediaConfig)
            }
            startupVideoFragment.listener = listener
            return startupVideoFragment
        }
    }
}
