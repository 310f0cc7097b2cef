/*
 * Where a tapped item should land after scrolling.
 */
package com.brimetia.live.liveshow.ui.publisher

/**
 * 点击后item位置依据
 */
enum class ScrollTo {
    Start, Center, End
}
