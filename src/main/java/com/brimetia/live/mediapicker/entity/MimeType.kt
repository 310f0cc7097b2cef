package com.brimetia.live.mediapicker.entity

/**
 * Tells images from videos by the MIME type's top-level part ("image/jpeg", "video/mp4"); the
 * camera result names the bare kind ("image", "video").
 */
object MimeType {
    fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image") == true

    fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video") == true
}
