/*
 * Holds a required show list, an optional data string and a non-null Long ttl.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

data class LiveShowNextListResult(
        val list: List<LiveShowModel>,
        val data: String?,
        val ttl: Long
)
