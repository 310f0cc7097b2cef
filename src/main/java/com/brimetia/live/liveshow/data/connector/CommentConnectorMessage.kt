/*
 * Wraps a comment with an activity model that may be null.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.data.live.model.LiveActivityModel

data class CommentConnectorMessage(
        val entity: CommentModel,
        val activity2: LiveActivityModel?
)
