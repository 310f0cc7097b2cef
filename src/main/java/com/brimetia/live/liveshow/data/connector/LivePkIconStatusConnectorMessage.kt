package com.brimetia.live.liveshow.data.connector

/**
 * PK图标状态
 */
data class LivePkIconStatusConnectorMessage(
        val entity: LivePkIconStatusModel,
        val liveShowId: String
)
