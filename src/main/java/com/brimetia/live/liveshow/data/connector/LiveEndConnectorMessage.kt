package com.brimetia.live.liveshow.data.connector

/**
 * 直播结束
 */
data class LiveEndConnectorMessage(
        val entity: EndMessage
)
