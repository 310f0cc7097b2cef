/*
 * Holds two mutable flags, sendPush and isLiveShow, for the push header.
 */
package com.brimetia.live.liveshow.ui.push.model

class NewPushHeaderModel(
        var sendPush: Boolean,
        var isLiveShow: Boolean
) {
}
