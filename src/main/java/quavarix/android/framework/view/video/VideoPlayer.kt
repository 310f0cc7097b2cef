/*
 * Runs a MediaPlayer on its own HandlerThread: calls from other threads become Message objects,
 * which are queued on a handler bound to that thread and applied one at a time in order. Methods
 * that call assertPlayerThread throw on any other thread, so they are reached through those
 * messages. The Surface built from a SurfaceTexture outlives each player and is attached to every
 * new one.
 */
package quavarix.android.framework.view.video

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.Surface
import java.lang.ref.WeakReference

class VideoPlayer(name: String?) : HandlerThread(name) {

    /**
     * Kept across player release, so initPlayer can attach it to each new MediaPlayer.
     */
    private var surface: Surface? = null
    private var handler: VideoThreadHandler? = null
    private var mediaPlayer: MediaPlayer? = null
    private var listener: VideoPlayerListener? = null

    fun setListener(listener: VideoPlayerListener?) {
        this.listener = listener
    }

    private fun ensureHandler() {
        if (!isAlive) {
            // start() must come before reading looper: HandlerThread returns its looper only once
            // the thread is alive, and waits until it is ready.
            this.start()
            handler = VideoThreadHandler(this, looper)
        }
    }

    fun startPlayback(path: String?) {
        if (path == null) {
            return
        }
        ensureHandler()
        // Queued in this order on one looper, so each step runs after the previous one has
        // finished. A failing step is logged by handleMessage and the rest still run.
        handler?.sendMessages(listOf(
                StopMessage(),
                ReleaseMessage(),
                InitPlayerMessage(),
                SetDataResourceMessage(path),
                PrepareMessage(),
                StartMessage()))
    }

    fun stopAndRelease() {
        ensureHandler()
        handler?.sendMessages(listOf(
                StopMessage(),
                ReleaseMessage()))
    }

    fun setLooping(isLooping: Boolean) {
        mediaPlayer?.isLooping = isLooping
    }

    fun releaseAll() {
        stopAndRelease()
        //TODO need check if the thread is alive
        handler?.sendMessages(listOf(object : Message {
            override fun apply(player: VideoPlayer?) {
                player?.surface?.release()
                player?.surface = null
            }
        }))
    }

    fun initWithTexture(surfaceTexture: SurfaceTexture?) {
        if (surfaceTexture == null) {
            return
        }
        ensureHandler()
        handler?.sendMessages(listOf(
                InitPlayerMessage(),
                NotifyTextureAvailableMessage(surfaceTexture)))
    }

    //must be called on the player thread
    @SuppressLint("Recycle")
    fun notifyTextureAvailable(surfaceTexture: SurfaceTexture?) {
        assertPlayerThread()
        Log.d("VideoPlayer", "notifyTextureAvailable")
        if (surfaceTexture == null) {
            return
        }
        // The earlier Surface is released before the new texture is wrapped, so repeated texture
        // callbacks don't leave one behind.
        surface?.release()
        surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(surface)
    }

    //must be called on the player thread
    fun initPlayer() {
        Log.d("VideoPlayer", "initPlayer")
        assertPlayerThread()
        // Repeated init messages keep the existing player. The listener is read only here, so
        // setListener after this has no effect on this player.
        if (mediaPlayer != null) {
            return
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setSurface(surface)
        mediaPlayer?.setOnPreparedListener(listener)
        mediaPlayer?.setOnCompletionListener(listener)
    }

    //start video
    fun startVideo() {
        Log.d("VideoPlayer", "startVideo")
        mediaPlayer?.start()
    }

    //whether the video is playing, null without a player
    fun isPlaying() = mediaPlayer?.isPlaying

    //mute the video
    fun muteVideo() {
        val msg = android.os.Message.obtain()
        msg.obj = object : Message {
            override fun apply(player: VideoPlayer?) {
                player?.mediaPlayer?.setVolume(0f, 0f)
            }
        }
        // If no playback or texture call has created the handler yet, nothing is queued.
        handler?.sendMessage(msg)
    }

    //stop video
    fun stopVideo() {
        Log.d("VideoPlayer", "stopVideo")
        assertPlayerThread()
        mediaPlayer?.stop()
    }

    //release video
    fun releaseVideo() {
        Log.d("VideoPlayer", "releaseVideo")
        assertPlayerThread()
        // Outputs are detached before stop. stop can throw IllegalStateException in states where
        // stopping isn't allowed; that is caught so release still runs.
        mediaPlayer?.setDisplay(null)
        mediaPlayer?.setSurface(null)
        try {
            mediaPlayer?.stop()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    //preparevideo
    fun prepareVideo() {
        Log.d("VideoPlayer", "prepareVideo")
        assertPlayerThread()
        mediaPlayer?.prepare()
    }

    //pauseVideo
    fun pauseVideo() {
        Log.d("VideoPlayer", "pauseVideo")
        mediaPlayer?.pause()
    }

    //set data source
    fun setDataSource(url: String) {
        Log.d("VideoPlayer", "setDataSource")
        assertPlayerThread()
        mediaPlayer?.setDataSource(url)
    }

    //check player thread
    private fun assertPlayerThread() {
        // Compares the calling thread's looper with this thread's, so a call from the main thread
        // throws.
        if (Looper.myLooper() != looper) {
            throw RuntimeException("must be in VideoPlayer thread ")
        }
    }

    // message handler
    class VideoThreadHandler(videoPlayerManager: VideoPlayer, looper: Looper) : Handler(looper) {

        /**
         * Weak, so queued messages don't keep the player reachable; once it is collected, apply
         * receives null.
         */
        private var playerRef: WeakReference<VideoPlayer>? = null


        init {
            this.playerRef = WeakReference(videoPlayerManager)
        }

        override fun handleMessage(msg: android.os.Message) {
            if (msg.obj is Message) {
                // A step's exception is printed and swallowed, keeping the looper thread alive for
                // the messages after it.
                try {
                    (msg.obj as Message).apply(playerRef?.get())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }

        fun sendMessages(messages: List<Message>) {
            messages.forEach({
                val msg = android.os.Message.obtain()
                msg.obj = it
                sendMessage(msg)
            })
        }
    }
}
