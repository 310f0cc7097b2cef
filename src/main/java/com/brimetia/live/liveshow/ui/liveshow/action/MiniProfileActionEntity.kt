package com.brimetia.live.liveshow.ui.liveshow.action

/**
 * An entry of the mini profile's menu, as the live screens list the actions they offer.
 */
typealias MiniProfileActionEntity = Action
