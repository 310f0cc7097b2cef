/*
 * Holds one nullable show identifier as an immutable value; it may be absent.
 */
package com.brimetia.live.liveshow.data.live.model

data class LiveConnectEndModel(
    val accompanyLiveShowId: String?
)
