package com.brimetia.live.liveshow.ui.publisher.model

import android.graphics.RectF

/**
 * Posted on EventBus when trimming ends: the files cut from the image (compressedImagePath
 * names it) with and without its effects, and the bounds kept. Empty, it only asks the editor
 * to redraw its preview.
 */
class UpdateImageEditPathEventModel(
    val compressedImagePath: String? = null,
    val effectImagePathAfterTrim: String? = null,
    val afterTrimOriginalImagePath: String? = null,
    val afterTrimImageBoundRectF: RectF? = null
)
