package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

/**
 * Either live model may be null. All three flags default to true.
 */
data class LinkLiveModel(val remoteLiveModel: LiveShowModel?,
                         val actorLiveModel: LiveShowModel?,
                         var init: Boolean = true,
                         var showTimer: Boolean = true,
                         var isLinking: Boolean = true){

}
