package quavarix.android.framework.data.feed.model

/**
 * The user's video posts after a new one is published.
 */
data class UserVideoListModel(val list: List<FeedModel>?)
