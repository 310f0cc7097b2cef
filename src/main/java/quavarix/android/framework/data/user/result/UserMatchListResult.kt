/*
 * Generic mutable page; the list, cursor and count may each be null.
 */
package quavarix.android.framework.data.user.result

data class UserMatchListResult<T>(
    var list: List<T>?,
    var nextCursorId: String?,
    var newMatchCount: String?
)
