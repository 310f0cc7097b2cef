/*
 * Ties a non-null matched UserModel to a non-null id and a flag.
 */
package quavarix.android.framework.data.user.model

data class UserMatchModel(
    val matchUser: UserModel,
    /**
     * 是否新匹配
     */
    val new: Boolean,
    /**
     * match id
     */
    val id: String
)
