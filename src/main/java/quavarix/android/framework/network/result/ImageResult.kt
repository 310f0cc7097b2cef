package quavarix.android.framework.network.result

/**
 * The reply to an image post: the post that was published.
 */
data class ImageResult<T>(
    var post: T?
)
