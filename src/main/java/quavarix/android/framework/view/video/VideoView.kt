/*
 * A TextureView that lazily creates one VideoPlayer, hands it the SurfaceTexture once the texture
 * is available, and forwards texture events to a VideoViewListenerAdapter. Playback calls go
 * straight to the player. The aspect and scale helpers stretch the content through the view's
 * transform matrix. Detaching releases the player and quits its thread, so a later call builds a
 * new one.
 */
package quavarix.android.framework.view.video

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView

class VideoView : TextureView {
    var videoPlayer: VideoPlayer? = null
    var videoViewListener: VideoViewListenerAdapter? = null
    var videoPlayerListener: VideoPlayerListener? = null

    constructor(context: Context?) : super(context) {
        initSurfaceListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initSurfaceListener()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSurfaceListener()
    }

    private fun initSurfaceListener() {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
                Log.d("VideoView", "onSurfaceTextureSizeChanged")
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
                // Invoked for each new frame drawn into the texture, so startPlaying fires
                // repeatedly during playback.
                videoViewListener?.startPlaying()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                Log.d("VideoView", "onSurfaceTextureDestroyed")
                videoViewListener?.onSurfaceTextureDestroyed(surface)
                // Returning false leaves releasing the SurfaceTexture to whoever holds it, rather
                // than to the view.
                return false
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                Log.d("VideoView", "onSurfaceTextureAvailable")
                // Creates the player if needed and queues its texture setup before the adapter is
                // notified, so playback started from the adapter is queued behind it.
                getNewVideoPlayer().initWithTexture(surface);
                videoViewListener?.onSurfaceTextureAvailable(surface, width, height)
            }
        }
    }

    //set isLoop
    fun setIsLoop(isLoop: Boolean) {
        videoPlayer?.setLooping(isLoop)
    }

    //check is playing or not
    fun isPlaying() = videoPlayer?.isPlaying()

    //set videoView aspect ratio
    fun setAspectRatio(aspectRatio: Float) {
        val width = this.width
        val height = this.height
        val viewWidth1 = width.toFloat()
        val viewHeight1 = height.toFloat()
        val viewWidth: Float = width.toFloat()
        val viewHeight: Float = height.toFloat()
        var mw = 0
        var mh = 0
        // aspectRatio is height over width. For a 1000x500 view and 0.75, the view's 0.5 is lower,
        // so mh = 750, dy = -125 and the y scale is 1.5, which crops top and bottom. For 0.25, mw
        // = 2000, dx = -500 and the x scale is 2.
        if (viewHeight / viewWidth > aspectRatio) {
            val w = (viewHeight1 / aspectRatio).toInt()
            mw = w
            mh = height
        } else if (viewHeight / viewWidth < aspectRatio) {
            val h = (viewWidth1 * aspectRatio).toInt()
            mw = width
            mh = h
        } else {
            mw = width
            mh = height
        }
        val dx = (width - mw) / 2
        val dy = (height - mh) / 2
        val m = Matrix()
        this.getTransform(m)
        // Scaling about the origin and then shifting by half the size difference keeps the content
        // centred.
        m.setScale((mw / viewWidth1), (mh / viewHeight1))
        m.postTranslate(dx.toFloat(), dy.toFloat())
        this.setTransform(m)
    }

    //set videoView scale
    fun setVideoScale(scale: Float) {
        val width = this.width
        val height = this.height
        val viewWidth1 = width.toFloat()
        val viewHeight1 = height.toFloat()
        val viewWidth: Float = width.toFloat()
        val viewHeight: Float = height.toFloat()
        var mw = width
        var mh = height
        // Only the height changes here. For a 1000x500 view and scale 0.5625, mh = 562, dy = -31
        // and the y scale is 1.124, while the width stays 1000.
        if (viewHeight / viewWidth != scale) {
            val h = (viewWidth1 * scale).toInt()
            mw = width
            mh = h
        }
        val dx = (width - mw) / 2
        val dy = (height - mh) / 2
        val m = Matrix()
        this.getTransform(m)
        m.setScale((mw / viewWidth1), (mh / viewHeight1))
        m.postTranslate(dx.toFloat(), dy.toFloat())
        this.setTransform(m)
    }

    //play video with path
    fun startVideo(s: String?) {
        Log.d("VideoView", "startVideo")
        // Reuses the view's player; startPlayback ignores a null path.
        getNewVideoPlayer().startPlayback(s)
    }

    //stop video
    fun stopVideo() {
        Log.d("VideoView", "stopVideo")
        videoPlayer?.stopAndRelease()
    }

    //pause video
    fun pauseVideo() {
        Log.d("VideoView", "stopVideo")
        videoPlayer?.pauseVideo()
    }

    //play video
    fun playVideo() {
        Log.d("VideoView", "stopVideo")
        videoPlayer?.startVideo()
    }

    //detach video view
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d("VideoView", "onDetachedFromWindow")
        // Teardown is queued on the player thread before its looper is told to quit. The field is
        // then cleared so getNewVideoPlayer makes a fresh player and thread.
        videoPlayer?.releaseAll()
        videoPlayer?.looper?.quit()
        videoPlayer = null
    }

    //get new video player when never init
    fun getNewVideoPlayer(): VideoPlayer {
        if (videoPlayer != null) {
            Log.d("VideoView", "getNewVideoPlayer  != null")
            return videoPlayer!!
        }
        Log.d("VideoView", "getNewVideoPlayer == null")
        // The thread is named after this class. The listener is passed only here, so
        // videoPlayerListener must be set before the first player is created.
        videoPlayer = VideoPlayer(javaClass.simpleName);
        videoPlayer?.setListener(videoPlayerListener)
        return videoPlayer!!
    }

    open class VideoViewListenerAdapter {
        open fun startPlaying() {
        }

        open fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {

        }

        open fun onSurfaceTextureDestroyed(surface: SurfaceTexture?) {

        }
    }
}
