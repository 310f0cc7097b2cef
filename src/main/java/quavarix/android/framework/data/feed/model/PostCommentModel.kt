package quavarix.android.framework.data.feed.model

import java.io.Serializable
import quavarix.android.framework.data.user.model.UserModel

/**
 * A comment on a post; relatedCommentId is the comment it answers, written by replyUser.
 */
data class PostCommentModel(
    var id: String = "",
    var postId: String = "",
    var user: UserModel = UserModel(),
    var comment: String? = null,
    var relatedCommentId: String? = null,
    var replyUser: UserModel? = null,
    var whisper: Boolean = false,
    var createTimeMillis: Long = 0,
    var commentCount: Int = 0,
    var reportData: String? = null
) : Serializable
