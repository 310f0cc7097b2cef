/*
 * Holds only a waiting count, zero unless another value, including null, is passed.
 */
package com.brimetia.live.liveshow.data.live.result

data class LiveConnectRequestResult(
        val waitingToConnectCount: Int? = 0
)
