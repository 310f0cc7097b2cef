/*
 * Shows a header bitmap over a video view and plays a local video once per load, raising the video
 * above the image shortly after it is prepared and the image again when playback ends or the view
 * is reset. config must run first: it stores the path, installs the player and surface listeners
 * and sets the image. start then loads the path on first use and resumes afterwards, using
 * isPlayed to choose between the two. On completion, the listener flips isPlayed back and runs the
 * playComplete callback on the main looper.
 */
package com.brimetia.live.preview.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_preview_video_layout.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout
import quavarix.android.framework.view.video.VideoPlayerListener
import quavarix.android.framework.view.video.VideoView

class PreviewVideoLayout : RoundedFrameLayout {
    private var playComplete: () -> Unit = {}

    fun setPlayComplete(action: () -> Unit) { playComplete = action }
    private var videoPath: String? = null
    private var isPlayed: Boolean = false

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

    fun initView() {
        appInflate(this, R.layout.layout_preview_video_layout, true)
    }

    fun config(videoPath: String?, image: Bitmap?) {
        // If either argument is null, this returns with no change, so any path, listeners and
        // image from an earlier call stay in place.
        if (videoPath == null || image == null) return
        this.videoPath = videoPath
        videoView.setIsLoop(false)
        videoView.videoPlayerListener = (object : VideoPlayerListener() {
            override fun onVideoPrepared() {
                super.onVideoPrepared()
                // Until this delayed call runs, the header image stays on top and covers the
                // video.
                videoView.postDelayed({
                    videoView.bringToFront()
                }, 200)
            }

            override fun onCompletion(mp: MediaPlayer?) {
                super.onCompletion(mp)
                // A completion reported at a position below 10 is ignored, so neither the header
                // swap nor the callback runs.
                if (mp != null && mp.currentPosition >= 10) {
                    playComplete()
                }
            }
        })
        videoView.videoViewListener = (object : VideoView.VideoViewListenerAdapter() {

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?) {
                stop()
            }

            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture?,
                width: Int,
                height: Int
            ) {
                super.onSurfaceTextureAvailable(surface, width, height)
                // The video is scaled by the image's height over width as a float, e.g. a 1080 by
                // 1920 bitmap gives 1920 / 1080 ≈ 1.78.
                videoView.setVideoScale(image.height.toFloat() / image.width)
            }
        })
        headerImageView.setImageBitmap(image)
    }

    private fun playComplete() {
        // start has already set the flag to true, so this turns it back to false and the next
        // start reloads the path from the beginning.
        isPlayed = !isPlayed
        Handler(Looper.getMainLooper()).post {
            headerImageView.bringToFront()
            playComplete.invoke()
        }
    }

    fun start() {
        try {
            // The first call loads the stored path, and later calls only resume the loaded video.
            if (isPlayed.not()) {
                isPlayed = !isPlayed
                videoView.startVideo(videoPath)
            } else {
                videoView.playVideo()
            }
        } catch (e: Exception) {
            Log.d("PreviewVideoLayout", "start cause:${e.cause} message: ${e.message}")
        }
    }

    fun isPlaying(): Boolean? = videoView.isPlaying()

    fun stop() {
        videoView.stopVideo()
    }

    fun pause() {
        videoView.pauseVideo()
    }

    /**
     * Clearing the flag makes the next start load the path again rather than resume.
     */
    fun reset() {
        stop()
        isPlayed = false
        Handler(android.os.Looper.getMainLooper()).post {
            headerImageView.bringToFront()
        }
    }

    fun resetView() {
        reset()
        isPlayed = false
        Handler(android.os.Looper.getMainLooper()).post {
            headerImageView.bringToFront()
            // Unlike reset, this also drops the header bitmap, so the image area is left empty
            // until config runs again.
            headerImageView.setImageDrawable(null)
        }
    }
}
