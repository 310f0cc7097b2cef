/*
 * Immutable, serializable record of the settings used for one shot photo.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

/**
 * Only shootPhotoSource may be null; duration defaults to zero.
 */
data class SensorShootPhotoModel(
    val photoScale: String,
    val photoFilter: Boolean,
    val duration: Int = 0,
    val flash: String,
    val cameraLens: String,
    val shootPhotoPosition: String = "照片选择器",
    val shootPhotoSource: String?
) : Serializable
