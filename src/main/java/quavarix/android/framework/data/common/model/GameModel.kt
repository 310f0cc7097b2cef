package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * A game entry on a profile; url is the page it opens.
 */
data class GameModel(
    val title: String?,
    val description: String?,
    val icon: ImageModel?,
    val url: String?
) : Serializable
