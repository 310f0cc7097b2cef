/*
 * Message holding a surface texture that it reports to the player as available.
 */
package quavarix.android.framework.view.video

import android.graphics.SurfaceTexture

class NotifyTextureAvailableMessage(private val surfaceTexture: SurfaceTexture) : Message {
    override fun apply(player: VideoPlayer?) {
        player?.notifyTextureAvailable(surfaceTexture)
    }

}
