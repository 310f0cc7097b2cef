/*
 * Serializable, mutable place record, the item type returned by the venue search.
 */
package quavarix.android.framework.data.location

import android.text.TextUtils

import java.io.Serializable

/**
 * 搜索地址
 */
data class Location (
    var id: String,
    var address: String?,
    var name: String?,
    var latitude: Double?,
    var longitude: Double?
) : Serializable {
    fun isEmpty(): Boolean {
        // Any one missing piece makes it empty; address and name are not checked.
        return TextUtils.isEmpty(id)
            || latitude == null
            || longitude == null
    }
}
