/*
 * Serializable holder of a nullable id; recommendId defaults to null when omitted.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable

data class OnlineLiveShowModel(
    val id: String?,
    val recommendId: String?=null
) : Serializable
