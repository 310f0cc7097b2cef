/*
 * Mutable account record: bind state, name, and an auto-sync flag defaulting off.
 */
package quavarix.android.framework.data.user.model

data class AccountInfoModel(
    var bind: Boolean,
    var name: String,
    var autoSync: Boolean = false
)
