/*
 * One page of items, its type and a next-page cursor.
 */
package com.brimetia.live.liveshow.data.notify.result

data class NotifyListResult<T>(
    var list: List<T>?,
    var type: String,
    var nextCursorId: String?
)
