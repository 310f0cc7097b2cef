/*
 * Holds a single user id that may be null, carried as ViewerLeaveConnectorMessage's entity.
 */
package com.brimetia.live.liveshow.data.connector

data class ViewerLeaveModel(
    val userId: String?
)
