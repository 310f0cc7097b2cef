/*
 * Message that has the player, when not null, release its video.
 */
package quavarix.android.framework.view.video

class ReleaseMessage : Message {
    override fun apply(player: VideoPlayer?) {
        player?.releaseVideo()
    }
}
