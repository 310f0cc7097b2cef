/*
 * Message that tells the player, when present, to initialise itself.
 */
package quavarix.android.framework.view.video

class InitPlayerMessage : Message {
    override fun apply(player: VideoPlayer?) {
        player?.initPlayer()
    }
}
