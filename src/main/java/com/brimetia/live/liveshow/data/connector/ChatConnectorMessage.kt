/*
 * Pairs a chat message id with its session id.
 */
package com.brimetia.live.liveshow.data.connector

data class ChatConnectorMessage(
        val sessionId: String,
        val messageId: String
)
