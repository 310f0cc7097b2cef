/*
 * Message holding a URL that it sets as the player's data source.
 */
package quavarix.android.framework.view.video

import java.io.IOException

class SetDataResourceMessage(private val url: String) : Message {
    @Throws(IOException::class)
    override fun apply(player: VideoPlayer?) {
        player?.setDataSource(url)
    }
}
