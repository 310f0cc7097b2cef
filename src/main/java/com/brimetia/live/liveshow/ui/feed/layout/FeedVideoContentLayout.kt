/*
 * Shows a feed post's video inside a FrameLayout: it sizes a preview image and a TextureView from
 * the post's first image, then builds a MediaPlayer once the TextureView's surface becomes
 * available. Assigning feedModel stops any current player and installs a surface listener whose
 * callback calls configMediaPlayer, which prepares the player asynchronously. startPlayer then
 * either starts a prepared player, builds a missing one, or records the request so onPrepared
 * starts playback. Mute state lives in LocalStore.muteVideoFeed and displayMuteButton applies it.
 * stopPlayer logs the play time and releases the player and its Surface.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.MediaDownloader
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.feed.FeedClickEventListener
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShowSoundEnum
import com.brimetia.live.liveshow.util.OnClickListenerUtil

import java.io.IOException

import kotlinx.android.synthetic.main.layout_feed_video_content.view.*

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.view.AHImageView

/**
 * 自动播放视频
 */
class FeedVideoContentLayout : FrameLayout {

    var feedVideoClickListener: FeedClickEventListener? = null

    /**
     * Texture stored by onSurfaceTextureAvailable and cleared when it is destroyed; startPlayer
     * needs it to build a player after one was released.
     */
    private var videoSurface: SurfaceTexture? = null
    /**
     * Surface wrapping videoSurface that is handed to the player; the old one is released before a
     * new one is made and again in stopPlayer.
     */
    private var playerSurface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Records a start request made before preparation finished, so onPrepared starts playback;
     * stopPlayer clears it.
     */
    private var playButtonClicked: Boolean = false
    /**
     * True once onPrepared has run; startPlayer starts the player directly only in that case.
     */
    private var videoPrepared: Boolean = false
    /**
     * True only during the log call in onCompletion, so that log entry reports a complete play.
     */
    private var videoIsPlayFinish: Boolean = false
    private var moduleInfo: LoggerModuleInfo? = null
    /**
     * Millisecond time of the last start; 0 means there is no play to log.
     */
    private var videoStartPlayTime: Long = 0
    /**
     * Coordinates of the last ACTION_DOWN, passed to the double-click callback.
     */
    private var targetX: Float = 0f
    private var targetY: Float = 0f

    /**
     * Reports false when no player exists.
     */
    val videoPlayState: Boolean
        get() = if (mediaPlayer != null) {
            mediaPlayer!!.isPlaying
        } else false

    /**
     * Every assignment tears down the current player first, so a reused view never keeps playing
     * the previous post.
     */
    var feedModel: FeedModel? = null
        set(feedModel) {
            stopPlayer()
            field = feedModel
            if (feedModel == null) {
                return
            }

            // 重置视频的比例，设置预览图，设置视频播放事件，重置视频播放
            val imageListFirst = feedModel.imageListFirst ?: return
            // Height is capped at 5/4 of the screen width. With a 1080 px screen the cap is 1350,
            // so an image scaling to 1620 is cut to 1350; the width is then recomputed from the
            // capped height.
            var videoHeight = imageListFirst.getScaleHeightByWidth(context.screenWidth())
            if (videoHeight > context.screenWidth() * 5 / 4) {
                videoHeight = context.screenWidth() * 5 / 4
            }
            val videoWidth = imageListFirst.getScaleWidthByHeight(videoHeight)
            val previewImageLayoutParams = RelativeLayout.LayoutParams(videoWidth, videoHeight)
            previewImageLayoutParams.addRule(RelativeLayout.BELOW, R.id.feedVideoTopLineView)
            // The left margin (screen width minus video width) / 2 centres a narrowed video
            // horizontally.
            previewImageLayoutParams.setMargins((context.screenWidth() - videoWidth) / 2, 0, 0, 0)
            postVideoPreviewImageView.layoutParams = previewImageLayoutParams
            // Preview and texture share one params object, so both have the same size and position
            // and overlap exactly.
            postVideoTextureView.layoutParams = previewImageLayoutParams
            contentRootLayout.layoutParams?.height = videoHeight + context.dpToPx(1)
            val layoutParams = RelativeLayout.LayoutParams(context.screenWidth(), videoHeight)
            postVideoPlayButton.layoutParams = layoutParams
            postVideoPreviewImageView.appLoad(imageListFirst, null)
            this.videoStartPlayTime = 0
            this.soundSwitch.layoutParams.width = context.screenWidth() / 2
            // The listener is replaced on each assignment and captures this feedModel, so a
            // surface that becomes available later configures the player for the post set here.
            postVideoTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    //销毁 曝光
                    Log.d("FeedVideoContentLayout", "video_auto_play onSurfaceTextureDestroyed")
                    // Also clears videoSurface, so startPlayer cannot build a player on a
                    // destroyed texture.
                    stopPlayer()
                    videoSurface?.release()
                    videoSurface = null
                    return true
                }

                override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {
                }

                override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, p1: Int, p2: Int) {
                    //创建 - 预加载
                    Log.d("FeedVideoContentLayout", "video_auto_play onSurfaceTextureAvailable")
                    surfaceTexture ?: return
                    this@FeedVideoContentLayout.videoSurface = surfaceTexture
                    configMediaPlayer(feedModel, surfaceTexture)
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
                }
            }
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_feed_video_content, true)
        initClickEvent()
    }

    /**
     * Records the touch-down point before default handling, which is what triggers the click
     * listener.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                targetX = event.x
                targetY = event.y
            }
        }
        return super.onTouchEvent(event)
    }

    private fun initClickEvent() {
        this.setOnClickListener(object : OnClickListenerUtil(300L) {

            override fun onDoubleClickEvent(v: View?) {
                feedVideoClickListener?.feedOnDoubleClickEvent(targetX, targetY)
            }

            override fun onClickEvent(v: View?) {

                feedVideoClickListener?.feedOnClickEvent()

                clickVideoEvent()
            }
        })
    }

    /**
     * true unmutes and false mutes. Unlike the no-argument version, this does not notify
     * MiniLiveShow.
     */
    fun clickVideoEvent(state:Boolean){
        if (state){
            LocalStore.muteVideoFeed = false
        }else{
            LocalStore.muteVideoFeed = true
        }
        displayMuteButton()
    }


    /**
     * Toggles mute and tells MiniLiveShow the new speaker state. Any exception is printed and
     * swallowed.
     */
    fun clickVideoEvent() {
        try {
            LocalStore.muteVideoFeed = !LocalStore.muteVideoFeed
            MiniLiveShow.get().changeSpeaker(MiniLiveShowSoundEnum.VIDEO_SOUND_CLICK, !LocalStore.muteVideoFeed)
            displayMuteButton()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns early while a player is playing; otherwise it replaces the player. If setDataSource
     * fails, mediaPlayer stays null and the method returns, so a later startPlayer can try again.
     */
    private fun configMediaPlayer(feedModel: FeedModel, surfaceTexture: SurfaceTexture) {
        Log.d("FeedVideoContentLayout", "video_auto_play configMediaPlayer")
        //初始化
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            return
        }
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.isLooping = false
        //加载视频 cache
        try {
            val url = feedModel.video!!.url
            // A locally cached copy is used in preference to the remote URL.
            val cacheSource = MediaDownloader.cachedMedia(url)

            try {
                mediaPlayer?.setDataSource(context, Uri.parse(cacheSource ?: url))
            } catch (ex: IOException) {
                Log.d("FeedVideoContentLayout", "cachePath:" + (cacheSource ?: url))
                mediaPlayer?.release()
                mediaPlayer = null
                return
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Unmuted playback uses half volume, the same level displayMuteButton sets.
        if (LocalStore.muteVideoFeed) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(.5f, .5f)
        }
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        playerSurface?.release()
        playerSurface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(playerSurface)
        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                // Playback starts here only if startPlayer asked for it during preparation.
                if (playButtonClicked) {
                    try {
                        postVideoProgressbar.visibility = View.INVISIBLE
                        postVideoPlayButton.visibility = View.GONE
                        mediaPlayer?.start()
                        displayMuteButton()
                        videoStartPlayTime = System.currentTimeMillis()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    postVideoTextureView.bringToFront()
                    soundSwitch.bringToFront()
                }
                // Set in every case, so a later startPlayer starts immediately.
                videoPrepared = true
            }
        })
        // Returning true marks errors as handled, which stops MediaPlayer from calling the
        // completion listener after an error.
        mediaPlayer?.setOnErrorListener { _, _, _ ->
            true
        }
        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                if (null != mp) {
                    // The flag is raised only for the log call. startPlayer then starts the
                    // prepared player again, so the video repeats even though isLooping is false.
                    videoIsPlayFinish = true
                    shortVideoPlayEndActionLog()
                    videoIsPlayFinish = false
                    startPlayer()
                }
            }
        })
        // Keeps the progress bar visible above the preview while preparing.
        postVideoProgressbar.bringToFront()
        mediaPlayer?.prepareAsync()
    }


    /**
     * Has three branches. A prepared player starts now. With no player, the request is recorded
     * and a player is built if a surface and model exist. An unprepared player gets the request
     * recorded and shows the progress bar until onPrepared.
     */
    fun startPlayer() {
        if (videoPrepared) {
            try {
                postVideoProgressbar.visibility = View.INVISIBLE
                postVideoPlayButton.visibility = View.GONE
                mediaPlayer?.start()
                displayMuteButton()
                videoStartPlayTime = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            postVideoTextureView.bringToFront()
            soundSwitch.bringToFront()

        } else if (mediaPlayer == null) {
            playButtonClicked = true
            if (videoSurface != null && feedModel != null) {
                configMediaPlayer(feedModel!!, videoSurface!!)
            }
        } else {
            playButtonClicked = true
            postVideoProgressbar.visibility = View.VISIBLE
            postVideoPlayButton.visibility = View.GONE
        }
        // MiniLiveShow is notified on every call, whichever branch ran.
        MiniLiveShow.get().changeSpeaker(MiniLiveShowSoundEnum.VIDEO_START, !LocalStore.muteVideoFeed)
    }


    /**
     * 销毁播放器
     */
    fun stopPlayer() {
        // The play time is logged before release, while videoStartPlayTime is still set. stop
        // throws IllegalStateException on a player that was never prepared; that exception is
        // caught so release still runs.
        if (mediaPlayer != null) {
            //曝光
            shortVideoPlayEndActionLog()

            mediaPlayer!!.setDisplay(null)
            mediaPlayer!!.setSurface(null)
            try {
                mediaPlayer!!.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
            playerSurface?.release()
            playerSurface = null
        }
        // Both flags are reset even when no player existed, so a stale start request cannot fire
        // later.
        videoPrepared = false
        playButtonClicked = false

        // Brings the preview and play button above the texture, so the last video frame is hidden.
        postVideoPreviewImageView.bringToFront()
        postVideoPlayButton.bringToFront()
        soundSwitch.bringToFront()

        postVideoPlayButton.visibility = View.VISIBLE
        postVideoProgressbar.visibility = View.INVISIBLE
        MiniLiveShow.get().changeSpeaker(MiniLiveShowSoundEnum.VIDEO_END, !LocalStore.muteVideoFeed)
    }

    /**
     * 视频播放事件 - log
     */
    private fun shortVideoPlayEndActionLog() {
        // Nothing is logged when no playback has started, or after a play was already logged.
        if (videoStartPlayTime == 0L || feedModel == null) {
            return
        }

        // Started at 10000 ms and logged at 14500 ms gives "4500". Resetting the start time
        // prevents a second log for the same play.
        val playTime = System.currentTimeMillis() - this@FeedVideoContentLayout.videoStartPlayTime
        this@FeedVideoContentLayout.videoStartPlayTime = 0
        FeedLogAction.instance.logVideoPlay(moduleInfo, this.feedModel?.postId, playTime.toString(), videoIsPlayFinish, feedModel?.recommendId)
        if (videoIsPlayFinish && feedModel != null) {
            SensorsFeedLog.feedVidCompleteDisplay(this.feedModel!!.postId)
        }
    }

    /**
     * 视频是否静音
     */
    private fun displayMuteButton() {
        // Applies the stored mute state to the player, then shows the sound switch with the
        // matching icon. The hint text appears only while muted.
        if (LocalStore.muteVideoFeed) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(.5f, .5f)
        }
        soundSwitch.bringToFront()
        soundSwitch.visibility = View.VISIBLE
        soundSwitch.paint.isFakeBoldText = true
        if (LocalStore.muteVideoFeed) {
            soundSwitch.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_sound_off, 0, 0, 0)
            soundSwitch.text = context.getString(R.string.tap_screen_to_play_the_sound)
        } else {
            soundSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_sound_on, 0, 0, 0)
            soundSwitch.text = null
        }
    }

    fun setLoggerModuleInfo(moduleInfo: LoggerModuleInfo?) {
        this.moduleInfo = moduleInfo
    }
}
