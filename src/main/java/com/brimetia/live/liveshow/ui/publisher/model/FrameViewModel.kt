/*
 * Holds one frame option's name and icon resource IDs, its type, and a selection flag that can be
 * changed.
 */
package com.brimetia.live.liveshow.ui.publisher.model

data class FrameViewModel(
    val frameNameRes: Int,
    val frameIconRes: Int,
    var itemSelected: Boolean,
    val frameType: FrameTypeEnum
)
