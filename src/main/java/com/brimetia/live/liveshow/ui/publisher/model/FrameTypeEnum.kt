/*
 * Frame shapes, each carrying a scale factor; Default uses 0 and Square uses 1.
 */
package com.brimetia.live.liveshow.ui.publisher.model

enum class FrameTypeEnum(var scale: Float) {
    Default(0f),
    ThreeRatioFour(0.75f),
    Square(1f),
    FourRatioThree(4f / 3f),
    SixteenRatioNine(16f / 9f)
}
