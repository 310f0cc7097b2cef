package quavarix.android.framework.data.feed.model

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel
import quavarix.android.framework.data.user.model.CustomTag
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.data.user.model.UserModel

/**
 * A post: an image post with imageInfoList, or a video post with video. uniqueId tells apart two
 * appearances of one post in a list. comments are the latest few, shown under the post in lists.
 */
data class FeedModel(
    var postId: String = "",
    var user: UserModel = UserModel(),
    var type: String? = null,
    var feedType: String = "",
    var uniqueId: String = "",
    var recommendId: String? = null,
    var hashtag: HashTag? = null,
    var video: VideoModel? = null,
    var imageInfoList: MutableList<FeedImageInfoModel>? = null,
    var sponsor: SponsorModel? = null,
    var reportData: String? = null,
    var description: String? = null,
    var customTag: CustomTag? = null,
    var venue: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var venueAbroad: Boolean? = null,
    var createTimeMillis: Long = 0,
    var praised: Boolean = false,
    var likeCount: Int = 0,
    var commentCount: Int = 0,
    var comments: MutableList<PostCommentModel>? = null
) : Serializable {

    companion object {
        val TAG = "FeedModel"
    }

    val imageListFirst: ImageModel?
        get() = imageInfoList?.firstOrNull()?.image

    val imageListCount: Int
        get() = imageInfoList?.size ?: 0

    /**
     * True when the post's author has not had an aloha from the viewer, who is not the author.
     */
    val isUnAlohaFeed: Boolean
        get() = !user.me && !user.aloha
}
