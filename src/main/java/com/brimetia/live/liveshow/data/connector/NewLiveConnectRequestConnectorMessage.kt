/*
 * Pairs a live show id with a connect-request model that may be null.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.liveshow.data.live.model.NewLiveConnectRequestModel

data class NewLiveConnectRequestConnectorMessage(
    val liveShowId: String,
    val entity: NewLiveConnectRequestModel?
)
