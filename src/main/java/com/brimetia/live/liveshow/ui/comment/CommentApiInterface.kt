/*
 * Callback-based contract for listing, posting and deleting the comments of a post. Each method
 * reports its outcome through handlers instead of a return value.
 */
package com.brimetia.live.liveshow.ui.comment

import quavarix.android.framework.data.feed.model.CommentResult
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.network.result.ListResult

interface CommentApiInterface {

    fun getCommentList(
        postId: String,
        cursor: String?,
        relatedCommentId: String?,
        successHandler: (ListResult<PostCommentModel>) -> Unit,
        errorHandler: () -> Unit
    )

    fun sendComment(
        postId: String,
        replyCommentId: String?,
        comment: String,
        successHandler: (CommentResult) -> Unit,
        errorHandler: () -> Unit
    )

    /**
     * Unlike the other two methods, this one takes no error handler, so a failed delete has no way
     * back to the caller.
     */
    fun deleteComment(
        postId: String,
        commentId: String,
        successHandler: () -> Unit
    )
}
