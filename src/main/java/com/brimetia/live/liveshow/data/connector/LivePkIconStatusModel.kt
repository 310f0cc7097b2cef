/*
 * Payload of a PK icon status message: the icon plus a pairing-reminder flag, which may be null.
 */
package com.brimetia.live.liveshow.data.connector

import quavarix.android.framework.data.live.LivePkIconModel

data class LivePkIconStatusModel(
        val pkIcon: LivePkIconModel,
        val remindPairing: Boolean?
)
