/*
 * Pairs a nullable error message with a nullable integer error value.
 */
package quavarix.android.framework.data.user.result

data class CompatResult(
    val errorMessage: String?,
    val error: Int?
)
