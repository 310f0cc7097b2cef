/*
 * Wraps a string-to-string map as the only payload of this message.
 */
package com.brimetia.live.liveshow.data.connector

data class NotifyConnectorMessage(
    val entity:Map<String,String>
)
