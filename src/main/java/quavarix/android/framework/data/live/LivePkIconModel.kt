package quavarix.android.framework.data.live

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 * 大神pk关注
 */
data class LivePkIconModel(
    val iconImage: ImageModel,
    val url: String,
    val text: String?
): Serializable
