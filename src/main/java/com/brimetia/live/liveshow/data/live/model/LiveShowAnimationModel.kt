package com.brimetia.live.liveshow.data.live.model

/**
 * presentImageKey: 礼物静态图标
 * soundKey: 播放礼物声音的key
 */
data class LiveShowAnimationModel(
    val presentImageKey: String,
    val presetLargeImageKey: String,
    val soundKey: String?
)
