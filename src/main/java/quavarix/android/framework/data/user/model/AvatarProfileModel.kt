/*
 * Serializable avatar holder with a nullable, mutable video and image; either or both may be
 * absent.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel

data class AvatarProfileModel(
    var avatarVideo: VideoModel?,
    var avatarImage: ImageModel?
) : Serializable
