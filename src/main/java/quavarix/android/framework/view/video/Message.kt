package quavarix.android.framework.view.video

import java.io.IOException

/**
 * Message that could be handled by player.
 */
interface Message {
    /**
     * An IOException from the player reaches the caller that applies the message.
     */
    @Throws(IOException::class)
    fun apply(player: VideoPlayer?)
}
