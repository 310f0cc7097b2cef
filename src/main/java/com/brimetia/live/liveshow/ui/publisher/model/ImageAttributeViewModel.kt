package com.brimetia.live.liveshow.ui.publisher.model

import android.graphics.RectF

/**
 * One image on the edit screen: the picked file, its compressed copy, the copy shown (with the
 * confirmed effects), the trimmed copy of the compressed file, the file made for upload, and
 * the frame and effects chosen for it.
 */
class ImageAttributeViewModel(
    val originalImagePath: String,
    val compressedImagePath: String,
    var imageViewPath: String,
    var afterTrimOriginalImagePath: String?,
    var uploadImagePath: String,
    var frameType: FrameTypeEnum,
    val specialEffectModel: NvsImageSpecialEffectModel,
    var afterTrimImageBoundRectF: RectF? = null
) {
    /** The file the effects start from: the trimmed copy once the image was trimmed. */
    val finalOriginalImagePath: String
        get() = afterTrimOriginalImagePath ?: compressedImagePath
}
