/*
 * Payload of a PK end message: the match id plus a result URL, which may be null.
 */
package com.brimetia.live.liveshow.data.connector

data class LivePkEndModel(
        val matchId: String,
        val resultUrl: String?
)
