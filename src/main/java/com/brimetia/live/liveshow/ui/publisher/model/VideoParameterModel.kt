/*
 * Immutable, Serializable settings: flash flag, camera lens number and video path.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

data class VideoParameterModel(
    val flash: Boolean,
    val cameraLens: Int,
    val videoPath: String
) : Serializable
