/*
 * Carries two nullable live shows, the main one and the one for this PK.
 */
package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

data class LiveShowPkWarResult(
        val liveShow: LiveShowModel?,
        /**
         * 本次pk直播间信息
         */
        val pkLiveShow: LiveShowModel?
)
