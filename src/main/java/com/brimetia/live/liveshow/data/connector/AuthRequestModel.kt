/*
 * Request model for the connector's Auth message: the ticket is required, while the client version
 * and guid default to null.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.connector.grpc.CuConnectorOuterClass

class AuthRequestModel(
        val ticket: String,
        val clientVersion: String? = null,
        val clientGuid: String? = null
) : BaseGrpcRequestModel() {
    override fun getMessageType(): CuConnectorOuterClass.MessageType = CuConnectorOuterClass.MessageType.Auth

    /**
     * The reply type is the same Auth type as the request.
     */
    override fun getMessageReplyType(): CuConnectorOuterClass.MessageType = CuConnectorOuterClass.MessageType.Auth
}
