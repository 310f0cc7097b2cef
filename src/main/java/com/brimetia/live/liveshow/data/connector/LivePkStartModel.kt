package com.brimetia.live.liveshow.data.connector

/**
 * A PK's state: its match, the shows that won (null while it runs) and the milliseconds left.
 */
data class LivePkStartModel(
        val matchId: String,
        val winnerLiveShowIds: List<String>?,
        val countdownMillis: Long
)
