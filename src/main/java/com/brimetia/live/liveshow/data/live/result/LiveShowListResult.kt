/*
 * Groups a required show list with optional followed shows, a more-follow flag, ads and a next
 * cursor; only followList can be reassigned.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.AdModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel

data class LiveShowListResult(
        val list: List<LiveShowModel>,
        var followList: List<LiveShowModel>?,
        val moreFollow: Boolean?,
        val ad:List<AdModel>?,
        val nextCursorId: String?
)
