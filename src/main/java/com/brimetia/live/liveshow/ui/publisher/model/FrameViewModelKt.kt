/*
 * Maps a width-to-height scale to a ratio label by exact float equality; null or any unlisted
 * value gets the fallback label.
 */
@file:JvmName("FrameViewModelKt")

package com.brimetia.live.liveshow.ui.publisher.model

fun getPhotoScale(scale: Float?): String {
    return when (scale) {
        0.75f -> "3:4"
        1f -> "1:1"
        // Only a value exactly equal to 4f/3f as a Float matches here.
        1.3333334f -> "4:3"
        1.7777778f -> "16:9"
        else -> "其他"
    }
}
