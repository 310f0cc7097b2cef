/*
 * A single flag for whether a request exists, false when not supplied.
 */
package com.brimetia.live.liveshow.data.live.result

data class LiveConnectRequestCheckResult(
        val hasRequest: Boolean = false
)
