/*
 * Callbacks that report single taps, double taps at a point, and image zoom gestures.
 */
package com.brimetia.live.liveshow.ui.feed

import android.view.MotionEvent
import quavarix.android.framework.data.common.model.ImageModel

interface FeedClickEventListener {
    fun feedOnClickEvent()
    fun feedOnDoubleClickEvent(targetX: Float, targetY: Float)
    /**
     * Both arguments are nullable, so implementers must handle either missing.
     */
    fun feedImageZoomEvent(event: MotionEvent?, image: ImageModel?)
}
