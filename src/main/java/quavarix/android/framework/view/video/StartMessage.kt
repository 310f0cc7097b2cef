/*
 * Message that starts the player's video; a null player is ignored.
 */
package quavarix.android.framework.view.video

class StartMessage : Message {
    override fun apply(player: VideoPlayer?) {
        player?.startVideo()
    }
}
