package com.brimetia.live.liveshow.event.grpc

import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.brimetia.live.liveshow.data.connector.LiveShowConnectorMessage

/**
 * gRPC 消息事件
 *
 */
data class ConnectorMessageEvent(
    val message: CuConnectorOuterClass.ConnectorMessage, val model: Any, var baseInfoMessageModel: LiveShowConnectorMessage? = null)
