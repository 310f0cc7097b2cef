package com.brimetia.live.liveshow.data.connector

/**
 * PK开始: the PK of this match became a running PK.
 */
data class LivePkStartConnectorMessage(
        val entity: LivePkStartModel,
        val liveShowId: String
)
