/*
 * Pairs a non-null pasterImage with a nullable url string.
 */
package quavarix.android.framework.data.user.model

import quavarix.android.framework.data.common.model.ImageModel

data class ProfilePasterAdModel(
    val pasterImage: ImageModel,
    val url: String?
)
