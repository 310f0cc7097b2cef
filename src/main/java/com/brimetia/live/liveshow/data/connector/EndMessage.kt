/*
 * Holds an end message's text and style, either of which may be null.
 */
package com.brimetia.live.liveshow.data.connector

data class EndMessage(
        val message: String?,
        val style: String?
)
