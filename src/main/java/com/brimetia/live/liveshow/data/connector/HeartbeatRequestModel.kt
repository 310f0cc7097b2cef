/*
 * Heartbeat request model carrying a timestamp and an active flag. The live show id defaults to
 * null, while the nullable viewer flag defaults to false rather than null.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.connector.grpc.CuConnectorOuterClass

class HeartbeatRequestModel(
        val timestamp: Long,
        val liveShowId: String? = null,
        val viewer: Boolean? = false,
        val active: Boolean
) : BaseGrpcRequestModel() {
    /**
     * As with Auth, the request and the reply share one message type.
     */
    override fun getMessageType(): CuConnectorOuterClass.MessageType = CuConnectorOuterClass.MessageType.Heartbeat

    override fun getMessageReplyType(): CuConnectorOuterClass.MessageType = CuConnectorOuterClass.MessageType.Heartbeat
}
