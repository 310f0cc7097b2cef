/*
 * Holds one user-entry event in a live show: styling strings, an optional seat, a JSON-encoded
 * user parsed on demand, and a direction read as an enum.
 */
package com.brimetia.live.liveshow.data.live.model

import com.brimetia.live.liveshow.data.live.result.LiveSeatResult
import com.google.gson.Gson
import quavarix.android.framework.data.user.model.UserModel

data class LiveUserEntryModel constructor(
        val user: String,
        val type: String?,
        val message: String?,
        val decoration: String?,
        val background: String?,
        val animation: String?,
        val textColor: String?,
        var aloha: Boolean = false,
        val seat: LiveSeatResult?,
        private val direction: String
) {

    // "user" holds the user as a JSON string
    fun getUser2(): UserModel? {
        return Gson().fromJson(user, UserModel::class.java)
    }

    val userEntryDirection: UserEntryDirection get() {

        // Only the exact, case-sensitive text "R2L" yields R2L; anything else, such as "r2l" or an
        // empty string, falls back to L2R.
        return if (direction == UserEntryDirection.R2L.name) UserEntryDirection.R2L else UserEntryDirection.L2R

    }
}
