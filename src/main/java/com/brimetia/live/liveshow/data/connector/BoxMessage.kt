/*
 * Holds a box id and whether it won; win defaults to false.
 */
package com.brimetia.live.liveshow.data.connector

data class BoxMessage(
        val win: Boolean = false,
        val boxId: String
)
