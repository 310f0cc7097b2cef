/*
 * Shows a cover image over a video view and plays the video muted, either when the play control is
 * tapped or automatically when the network and a stored setting allow it. bind stores the video
 * model and installs the listeners: once the player reports the video prepared, the cover hides,
 * and when the surface is destroyed, the cover returns and playback stops. play reads the model
 * stored by bind, so bind has to come first.
 */
package quavarix.android.framework.view.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.View
import kotlinx.android.synthetic.main.layout_aloha_video_layout.view.*
import quavarix.android.framework.R
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getNetworkState
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

class AlohaVideoLayout : RoundedFrameLayout {
    constructor(
        context: Context
    ) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private var videoModel: VideoModel? = null

    fun inflateLayout() {
        appInflate(R.layout.layout_aloha_video_layout, true)
    }

    fun bind(
        videoModel: VideoModel?,
        imageModel: ImageModel?
    ) {
        // Both models are required; if either is null, bind returns and keeps the model and
        // listeners from any earlier call.
        if (imageModel == null || videoModel == null) {
            return
        }
        this.videoModel = videoModel

        videoView.videoPlayerListener = object : VideoPlayerListener() {
            override fun onVideoPrepared() {
                super.onVideoPrepared()
                coverLayout.visibility = View.INVISIBLE
            }
        }
        videoView.videoViewListener = object : VideoView.VideoViewListenerAdapter() {
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?) {
                showCover()
            }

            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture?,
                width: Int,
                height: Int
            ) {
                super.onSurfaceTextureAvailable(surface, width, height)
                // The ratio is height over width as a float, so a 1280 wide by 720 high image
                // gives 720 / 1280 = 0.5625.
                videoView.setAspectRatio(imageModel.height.toFloat() / imageModel.width)
            }
        }

        headerImageView.appLoad(imageModel)
        playLayout.onSingleClick {
            // Taps pass false, so playback started by hand skips the auto-play check.
            play(false)
        }
    }


    /**
     * Starts playback; when [isAuto] is set, playback only starts if auto play is allowed.
     */
    fun play(isAuto: Boolean = true) {
        // Only automatic requests are gated: play() off Wi-Fi, with the stored setting not true,
        // returns here.
        if (!canAutoPlay() && isAuto) {
            return
        }
        videoView.startVideo(videoModel?.url)
        videoView.getNewVideoPlayer().muteVideo()
        // The cover stays up with the progress view shown until onVideoPrepared hides it.
        coverLayout.visibility = View.VISIBLE
        playLayout.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE
    }

    fun stopVideo() {
        videoView.stopVideo()
    }

    fun showCover() {
        coverLayout.visibility = View.VISIBLE
        playLayout.visibility = View.VISIBLE
        progressView.visibility = View.INVISIBLE
        stopVideo()
    }

    private fun canAutoPlay(): Boolean {
        // Wi-Fi always allows auto play; on any other network state only a stored value of true
        // does, so null counts as off.
        return when (context.getNetworkState()) {
            NetworkStateConstants.WIFI -> {
                true
            }
            else -> {
                LocalStoreSettings.autoPlay.get() == true
            }
        }
    }

}
