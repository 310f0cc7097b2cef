package quavarix.android.framework.data.live

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 * 徽章
 */
data class BadgeModel(
    val iconImage: ImageModel?,
    val url: String?
) : Serializable
