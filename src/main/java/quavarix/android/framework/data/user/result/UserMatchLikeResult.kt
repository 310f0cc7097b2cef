/*
 * Immutable holder pairing a UserModel with one Boolean alert flag.
 */
package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.user.model.UserModel

data class UserMatchLikeResult(
    val user: UserModel,
    val showChangeAvatarAlert: Boolean
)
