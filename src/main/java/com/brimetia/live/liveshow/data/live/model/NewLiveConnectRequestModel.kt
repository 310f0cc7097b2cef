/*
 * Carries one waiting-to-connect count, which defaults to zero in the constructor.
 */
package com.brimetia.live.liveshow.data.live.model

data class NewLiveConnectRequestModel (
    val waitingToConnectCount: Int = 0
)
