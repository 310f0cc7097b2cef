/*
 * Holds broadcast text and its decoration string, both non-null.
 */
package com.brimetia.live.liveshow.data.connector

data class LiveBroadcastModel(
        val message: String,
        val decoration: String
)
