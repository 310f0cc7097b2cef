package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.data.live.model.LiveShowAnimationModel

/**
 * What a shake in a live show won: a comment to add to the list and an animation to play, each
 * absent when the shake won nothing of that kind.
 */
data class LiveShowShakeResult(
        val comment: CommentModel?,
        val animation: LiveShowAnimationModel?
)
