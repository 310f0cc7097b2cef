/*
 * Bundles a posted comment with the balance and an optional barrage hint text.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.CommentModel

data class CommentResult(
        val comment: CommentModel,
        val balance: Int,
        val barrageHintText: String?
)
