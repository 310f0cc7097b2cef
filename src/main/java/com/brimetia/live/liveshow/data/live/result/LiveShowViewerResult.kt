package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.LiveRequestModel

/**
 * The host's list of co-host requests, how many wait, whether requests are closed and how many
 * co-hosts the show may have.
 */
data class LiveShowViewerResult(
        val list: MutableList<LiveRequestModel?>,
        val waitingToConnectCount: Int?,
        val closeReceiveRequest: Boolean?,
        val maxConnectCount: Int?
)
