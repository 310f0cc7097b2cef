/*
 * Serializable immutable tag: id and label are required, while icon, link and both color strings
 * may be null.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel

data class CustomTag(
    val itemId: String,
    val label: String,
    val icon: ImageModel?,
    val url: String?,
    val foregroundColor: String?,
    val backgroundColor: String?
) : Serializable
