/*
 * Pairs one anchor user with whether pushes are sent for them.
 */
package com.brimetia.live.liveshow.ui.push.model

class NewPushLiveShowItemModel(
        var user: NewPushLiveShowUserModel,
        var sendPush: Boolean
)
