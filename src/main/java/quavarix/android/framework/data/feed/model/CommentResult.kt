package quavarix.android.framework.data.feed.model

/**
 * The reply to a new comment: the comments to add to the post's list.
 */
data class CommentResult(val list: List<PostCommentModel>?)
