package quavarix.android.framework.data.feed.model

/**
 * The range of feed positions the zoom guide shows in, and whether it has not been shown yet.
 */
data class FeedZoomGuideModel(
    var topPosition: Int = 0,
    var bottomPosition: Int = 0,
    var isFirstDisplay: Boolean = true
)
