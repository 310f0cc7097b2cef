/*
 * Exposes the PK war and PK icon layouts and receives PK events, mostly keyed by match and live
 * show ids.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPKWarLayout
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowPkIconLayout

interface LiveShowPkWarCallback {
    val liveShowPKWarLayout: LiveShowPKWarLayout
    val liveShowPkIconLayout: LiveShowPkIconLayout
    fun handleWhetherEnterPkRequest(matchId: String, liveShowId: String)
    fun getLivePkInfoCallback(matchId: String, liveShowId: String)
    fun endPKWarClickCallback(matchId: String, liveShowId: String, isPking: Boolean)
    /**
     * Unlike the others, this receives only a nullable url.
     */
    fun handleLivePkEndMessage(url: String?)
}
