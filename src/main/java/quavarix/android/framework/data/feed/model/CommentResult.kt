package quavarix.android.framework.data.feed.model

/**
 * The reply to a new comment: the comments to add to the post's list, or the error that kept it out.
 */
data class CommentResult(val list: List<PostCommentModel>?, val error: String? = null)
