/*
 * Carries an optional live show and a waiting count that defaults to zero but also accepts null.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

data class LiveConnectAcceptResult(
        val liveShow: LiveShowModel?,
        val waitingToConnectCount: Int? = 0
)
