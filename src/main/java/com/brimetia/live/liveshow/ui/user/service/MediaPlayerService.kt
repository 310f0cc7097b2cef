/*
 * Plays a looping media URL onto a SurfaceTexture in a started Service, muted by default. The
 * companion helpers pack the URL, player id, action and mute flag into intents, and onStartCommand
 * sends each one to startPlayer or stopPlayer, which do the MediaPlayer work on the main looper.
 * The texture goes through a companion field, so the caller's startPlayer must set it before the
 * service reads it. The companion status is reset to Null on each start and set to Prepared once
 * playback begins. A stop takes effect only when its id matches the current player id.
 */
package com.brimetia.live.liveshow.ui.user.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Surface
import com.brimetia.live.liveshow.AlohaLiveShow
import quavarix.android.framework.logger.logLazy

class MediaPlayerService : Service() {

    enum class MediaPlayerAction {
        Start, Stop
    }

    enum class MediaPlayerStatus {
        Null, Prepared
    }

    companion object {
        val ResourceUrl = "ResourceUrl"
        val PlayerId = "PlayerId"
        val Action = "Action"
        val Mute = "Mute"

        /**
         * Static because the intent cannot carry the texture; the service reads it when the posted
         * start runnable runs, and onDestroy clears it.
         */
        private var surfaceTexture: SurfaceTexture? = null
        /**
         * Shared status callers can poll: Null from a new start until preparation finishes,
         * Prepared once playback begins, Null again after destroy.
         */
        var mediaPlayerStatus: MediaPlayerStatus =
            MediaPlayerStatus.Null

        fun getSurfaceTexture() = surfaceTexture

        fun setSurfaceTexture(texture: SurfaceTexture?) {
            surfaceTexture = texture
        }

        fun startPlayer(
            context: Context,
            url: String,
            playerId: String,
            surfaceTexture: SurfaceTexture,
            mute: Boolean = true
        ) {

            MediaPlayerService.surfaceTexture = surfaceTexture
            val startMediaPlayerIntent = Intent(context, MediaPlayerService::class.java)
            startMediaPlayerIntent.putExtra(ResourceUrl, url)
            startMediaPlayerIntent.putExtra(PlayerId, playerId)
            startMediaPlayerIntent.putExtra(Action, MediaPlayerAction.Start)
            startMediaPlayerIntent.putExtra(Mute, mute)
            try {
                // Errors from startService are reported and printed instead of being thrown to the
                // caller.
                context.startService(startMediaPlayerIntent)
            } catch (e: Exception) {
                reportStartServiceCrashLog(
                    "MediaPlayerService",
                    "startPlayer"
                )
                e.printStackTrace()
            }
        }

        /**
         * The id lets the service ignore a stop meant for a player that is no longer current.
         */
        fun stopPlayer(context: Context, playerId: String) {
            val stopMediaPlayerIntent = Intent(context, MediaPlayerService::class.java)
            stopMediaPlayerIntent.putExtra(Action, MediaPlayerAction.Stop)
            stopMediaPlayerIntent.putExtra(PlayerId, playerId)
            try {
                context.startService(stopMediaPlayerIntent)
            } catch (e: Exception) {
                reportStartServiceCrashLog(
                    "MediaPlayerService",
                    "stopPlayer"
                )
                e.printStackTrace()
            }
        }

        fun stopService(context: Context?) {
            context?.let {
                val startMediaPlayerIntent = Intent(context, MediaPlayerService::class.java)
                try {
                    it.stopService(startMediaPlayerIntent)
                } catch (e: Exception) {
                    reportStartServiceCrashLog(
                        "MediaPlayerService",
                        "stopService"
                    )
                    e.printStackTrace()
                }
            }
        }

        /**
         * Sends the class and function names as a map event through the application helper.
         */
        fun reportStartServiceCrashLog(className: String, functionName: String) {
            val crashlyticsMap = mutableMapOf<String, String>()
            crashlyticsMap["currentClass"] = className
            crashlyticsMap["currentFunction"] = functionName
            AlohaLiveShow.applicationHelper.setCrashlyticesEvent(
                "StartServiceCrash",
                "Technical documentation",
                "article-250",
                crashlyticsMap
            )
        }
    }


    var mediaPlayer: MediaPlayer? = null
    var playerId: String? = null
    /**
     * This is rewritten on every start command; a Stop intent has no Mute extra, so it sets true.
     */
    var isMute: Boolean = true
    private var surface: Surface? = null

    override fun onCreate() {
        mediaPlayer = MediaPlayer()
        // Registered once per player; each prepareAsync in startPlayer leads here.
        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                logLazy { "mediaType player service start play Prepared--------" }
                if (isMute)
                    mp?.setVolume(0f, 0f)
                mp?.start()
                mediaPlayerStatus = MediaPlayerStatus.Prepared
            }

        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val action = intent?.getSerializableExtra(Action)
        // Read before dispatch so onPrepared uses the mute flag of the latest start intent.
        isMute = intent?.getBooleanExtra(Mute, true) ?: true
        if (action == MediaPlayerAction.Start) {
            startPlayer(intent)
        } else if (action == MediaPlayerAction.Stop) {
            stopPlayer(intent)
        }

        // If the process is killed, the system will not recreate the service with a null intent.
        return START_NOT_STICKY
    }

    fun startPlayer(intent: Intent?) {
        logLazy { "mediaType player service start play" }
        // Work is posted to the main looper, so start and stop requests run in the order they
        // arrive.
        android.os.Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // An intent without an id keeps the previous id.
                playerId = intent?.getStringExtra(PlayerId) ?: playerId

                try {
                    // Stop then reset returns the player to idle so setDataSource can be called
                    // again after earlier playback.
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                    mediaPlayer?.setDataSource(intent?.getStringExtra(ResourceUrl))
                    // The old surface is released before a new one wraps the current companion
                    // texture.
                    surface?.release()
                    surface = Surface(surfaceTexture)
                    mediaPlayer?.setSurface(surface)
                    mediaPlayer?.isLooping = true
                    mediaPlayer?.prepareAsync()
                    // Status stays Null until the prepared listener sets Prepared.
                    mediaPlayerStatus = MediaPlayerStatus.Null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    fun stopPlayer(intent: Intent?) {
        logLazy { "mediaType player service stop play:${intent?.getStringExtra(PlayerId)}==$playerId" }
        android.os.Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // With current id "A", a stop for "B" is ignored; a stop without an id falls back
                // to the current id and always matches.
                val stopPlayerId = intent?.getStringExtra(PlayerId) ?: playerId
                if (stopPlayerId == playerId) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
            }

        })
    }

    override fun onDestroy() {
        logLazy { "mediaType player service onDestroy" }
        // Release frees the native player; nulling it makes any runnable still queued do nothing
        // through its safe calls.
        mediaPlayer?.release()
        mediaPlayer = null
        surface?.release()
        surface = null
        surfaceTexture = null
        mediaPlayerStatus = MediaPlayerStatus.Null
        super.onDestroy()
    }

    /**
     * Only started, never bound, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
