package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

/**
 * 开始连麦
 */
data class LiveConnectPushStreamStartMessage(
        val entity: LiveShowModel
)
