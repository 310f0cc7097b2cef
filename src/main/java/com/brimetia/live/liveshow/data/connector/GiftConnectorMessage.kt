/*
 * Wraps a gift with its activity model, which here, unlike in the comment message, cannot be null.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.LiveActivityModel
import com.brimetia.live.liveshow.data.live.model.LiveShowGiftModel

data class GiftConnectorMessage(
        val entity: LiveShowGiftModel,
        val activity2: LiveActivityModel
)
