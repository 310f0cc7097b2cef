/*
 * Message that has a non-null player prepare its video, which may throw IOException.
 */
package quavarix.android.framework.view.video

import java.io.IOException

class PrepareMessage : Message {
    @Throws(IOException::class)
    override fun apply(player: VideoPlayer?) {
        player?.prepareVideo()
    }
}
