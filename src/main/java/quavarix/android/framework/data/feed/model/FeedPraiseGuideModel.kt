package quavarix.android.framework.data.feed.model

/**
 * Where the feed's like guide shows and whether it has not been shown yet.
 */
data class FeedPraiseGuideModel(
    var showPosition: Int = 0,
    var isFirstDisplay: Boolean = true
)
