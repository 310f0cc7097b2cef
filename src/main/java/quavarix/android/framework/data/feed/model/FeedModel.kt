package quavarix.android.framework.data.feed.model

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.data.user.model.UserModel

/**
 * A post: an image post with imageInfoList, or a video post with video. uniqueId tells apart two
 * appearances of one post in a list.
 */
data class FeedModel(
    var postId: String = "",
    var user: UserModel = UserModel(),
    var type: String? = null,
    var feedType: String? = null,
    var uniqueId: String? = null,
    var recommendId: String? = null,
    var hashtag: HashTag? = null,
    var video: VideoModel? = null,
    var imageInfoList: MutableList<FeedImageInfoModel>? = null,
    var sponsor: SponsorModel? = null,
    var reportData: String? = null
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
    fun isUnAlohaFeed(): Boolean = !user.me && !user.aloha
}
