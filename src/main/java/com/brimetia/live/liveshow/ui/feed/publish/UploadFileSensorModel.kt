/*
 * Serializable record of an upload file's format, pixel size and optional location.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import java.io.Serializable

data class UploadFileSensorModel(
    val fileFormat: String,
    val width: Int,
    val height: Int,
    val photoLocation: Array<Double?>?
) : Serializable
