/*
 * Hooks MediaPlayer prepare and completion events and ignores completion. onPrepared reposts
 * onVideoPrepared to the main looper, so overrides may touch views.
 */
package quavarix.android.framework.view.video

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

open class VideoPlayerListener : MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
    }
    override fun onPrepared(mp: MediaPlayer?) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post({ onVideoPrepared() })
    }
    open fun onVideoPrepared(){

    }
}
