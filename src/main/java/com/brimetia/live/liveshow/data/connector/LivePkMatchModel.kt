package com.brimetia.live.liveshow.data.connector

/**
 * A PK match being sought.
 */
data class LivePkMatchModel(
        val matchId: String
)
