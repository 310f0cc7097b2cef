/*
 * Pairs a broadcast model with a live show id.
 */
package com.brimetia.live.liveshow.data.connector

data class LiveBroadcastConnectorMessage(
        val entity: LiveBroadcastModel,
        val liveShowId: String
)
