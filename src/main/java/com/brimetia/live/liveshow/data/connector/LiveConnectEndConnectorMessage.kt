package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.LiveConnectEndModel

/**
 * 连麦结束
 */
data class LiveConnectEndConnectorMessage(
        val liveShowId: String,
        val entity: LiveConnectEndModel?
)
