/*
 * Describes a startup video by size, identifier and URL; every field is required.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

data class VideoModel(
    val width: Int,
    val height: Int,
    val videoId: String,
    val url: String
) : Serializable
