/*
 * Serializable holder of one frame size, copied from the constructor argument during init.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

class AddImageViewModel(frameSizeValue: Float) : Serializable {
    var frameSize: Float = 0f
        set(value) {
            field = value
        }

    init {
        frameSize = frameSizeValue
    }
}
