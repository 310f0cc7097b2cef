/*
 * Wraps a ViewerLeaveModel that may be null as this message's only payload.
 */
package com.brimetia.live.liveshow.data.connector

data class ViewerLeaveConnectorMessage(
    val entity: ViewerLeaveModel?
)
