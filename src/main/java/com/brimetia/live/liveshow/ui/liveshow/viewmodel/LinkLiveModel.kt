package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

/**
 * Either live model may be null. init, showTimer and isLinking default to true; isActor tells
 * whether the host's own screen shows the link.
 */
data class LinkLiveModel(val remoteLiveModel: LiveShowModel?,
                         val actorLiveModel: LiveShowModel?,
                         var init: Boolean = true,
                         var showTimer: Boolean = true,
                         var isLinking: Boolean = true,
                         var isActor: Boolean = false){

}
