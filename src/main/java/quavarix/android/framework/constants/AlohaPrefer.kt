package quavarix.android.framework.constants

/**
 * Where an aloha (like) was sent from; the value goes to the server with the request.
 */
enum class AlohaPrefer(val value: String) {
    Aloha("aloha"),
    LiveShow("liveShow"),
    MiniProfile("miniProfile"),
    Nearby("nearby"),
    Feed("feed"),
    FeedDetail("feedDetail")
}
