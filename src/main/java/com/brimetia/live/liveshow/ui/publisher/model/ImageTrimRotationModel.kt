package com.brimetia.live.liveshow.ui.publisher.model

import android.graphics.RectF

/**
 * What the trim and rotate screen works on: the compressed image, the same image with its
 * effects, the frame's width/height ratio and the bounds kept by an earlier trim.
 */
class ImageTrimRotationModel(
    val compressedImagePath: String,
    val compressedImagePathHasVideoFx: String,
    val frameScale: Float,
    val afterTrimImageBoundRectF: RectF?
)
