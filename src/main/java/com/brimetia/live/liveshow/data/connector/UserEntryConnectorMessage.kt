/*
 * Wraps a LiveUserEntryModel, which cannot be null, as this message's entity.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.LiveUserEntryModel

data class UserEntryConnectorMessage(
    val entity: LiveUserEntryModel
)
