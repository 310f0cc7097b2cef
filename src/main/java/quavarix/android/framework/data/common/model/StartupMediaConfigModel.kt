/*
 * Describes one startup media entry, image or video; all eight fields are nullable, so callers
 * must check each.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

data class StartupMediaConfigModel(
    val url: String?,
    val imageLogo: ImageModel?,
    val showTime: Long?,
    val imageStartup: ImageModel?,
    val displayThreshold: Int?,
    val id: String?,
    val type: String?,
    val video: VideoModel?
) : Serializable
