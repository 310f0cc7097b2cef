/*
 * Holds three nullable strings, pass token, version and status, each possibly absent.
 */
package quavarix.android.framework.data.user.result

data class GT3Result(
    val passToken: String?,
    val version: String?,
    val status: String?
)
