/*
 * Message that stops the player's video; a null player is ignored.
 */
package quavarix.android.framework.view.video

class StopMessage : Message {
    override fun apply(player: VideoPlayer?) {
        player?.stopVideo()
    }
}
