/*
 * Wraps one nullable error message, the only field of a modify result.
 */
package quavarix.android.framework.data.user.result

data class modifyResult(
    val errorMessage: String?
)
