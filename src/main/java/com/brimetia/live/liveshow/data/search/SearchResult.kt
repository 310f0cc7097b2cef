/*
 * Search response holding matched users and the keyword; both may be null.
 */
package com.brimetia.live.liveshow.data.search

import quavarix.android.framework.data.user.model.UserModel

data class SearchResult(
    val list: List<UserModel>?,
    val keyword: String?
)
