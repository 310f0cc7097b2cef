/*
 * Lists the ids of messages read within one chat session.
 */
package com.brimetia.live.liveshow.data.connector

class ChatReadConnectorMessage(val sessionId: String, val messageIds: List<String>)
