package com.brimetia.live.liveshow.ui.liveshow.fragment

/**
 * Gives the close-live-show alert's follow result the fragment whose show it belongs to.
 */
interface ShowCloseLiveShowAlertCallback {
    val fragment: LiveShowFragment
}
