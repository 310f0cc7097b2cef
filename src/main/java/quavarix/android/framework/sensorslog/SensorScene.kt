package quavarix.android.framework.sensorslog

/**
 * The scene a sensor event happened in, beside its SensorPosition.
 */
enum class SensorScene(val value: String) {
    Chat("Chat"),
    NotificationComment("NotificationComment"),
    Live("Live"),
    Match("Match"),
    Nearby("Nearby"),
    NotificationLike("NotificationLike"),
    Hashtag("Hashtag"),
    Recommend("Recommend"),
    FollowerList("FollowerList"),
    FollowingList("FollowingList"),
    NewFollower("NewFollower"),
    LikedPost("LikedPost")
}
