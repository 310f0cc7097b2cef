/*
 * Carries one nullable message string, so callers must handle its absence.
 */
package quavarix.android.framework.data.user.result

data class BindMobileResult(
    val message: String?
)
