/*
 * Holds a nullable name and a bind flag that defaults to false.
 */
package quavarix.android.framework.data.user.model

data class PassportModel(
    val bind: Boolean = false,
    val name: String?
)
