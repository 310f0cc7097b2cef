/*
 * Groups an item id and an expiry with optional comment and animation payloads.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.data.live.model.LiveShowAnimationModel

/**
 * expireSecond is 0 unless the caller supplies it.
 */
data class LiveShowShakeMessage(
    val itemId: String,
    val expireSecond: Int = 0,
    val comment: CommentModel?,
    val animation: LiveShowAnimationModel?,
    val shakeAnimation: LiveShowAnimationModel?
)
