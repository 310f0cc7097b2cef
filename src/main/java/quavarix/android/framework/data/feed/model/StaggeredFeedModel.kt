package quavarix.android.framework.data.feed.model

/**
 * An entry of the recommended feed: the post and why it was recommended.
 */
data class StaggeredFeedModel(
    val feed: FeedModel,
    val recommendContext: StaggeredRecommendContext
)
