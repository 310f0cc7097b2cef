package quavarix.android.framework.data.feed.model

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserTagModel

/**
 * One image of a post and the users tagged on it.
 */
data class FeedImageInfoModel(
    var image: ImageModel,
    var userTags: MutableList<UserTagModel>?
) : Serializable
