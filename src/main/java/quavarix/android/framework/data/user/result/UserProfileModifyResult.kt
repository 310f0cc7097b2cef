/*
 * Immutable wrapper whose single field is a UserModel.
 */
package quavarix.android.framework.data.user.result

import quavarix.android.framework.data.user.model.UserModel

data class UserProfileModifyResult(
    val user: UserModel
)
