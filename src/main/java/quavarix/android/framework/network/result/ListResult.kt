/*
 * A page of items, with the cursor id for the next page.
 */
package quavarix.android.framework.network.result

data class ListResult<T>(
    var list: List<T> = emptyList(),
    var nextCursorId: String? = null
)
