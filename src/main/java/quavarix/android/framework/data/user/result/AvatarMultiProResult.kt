/*
 * Wraps a single non-null UserModel, so every instance carries a user.
 */
package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.user.model.UserModel

data class AvatarMultiProResult(
        val user: UserModel
)
