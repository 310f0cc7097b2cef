package com.brimetia.live.liveshow.data.connector

/**
 * 更新pk的值: the gift values of both sides of a running PK.
 */
data class LivePkUpdateConnectorMessage(
        val entity: LivePkUpdateModel,
        val liveShowId: String
)

/**
 * pkValueMap maps each side's live show id to its gift value.
 */
data class LivePkUpdateModel(
        val matchId: String,
        val pkValueMap: Map<String, Float>
)
