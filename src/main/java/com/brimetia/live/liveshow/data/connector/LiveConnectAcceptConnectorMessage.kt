package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

/**
 * 接受连麦
 */
data class LiveConnectAcceptConnectorMessage(
        val entity: LiveShowModel,
        val liveShowId: String
)
