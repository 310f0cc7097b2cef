package quavarix.android.framework.network.result

/**
 * The reply to a video post: the post that was published.
 */
data class VideoResult<T>(
    var post: T?
)
