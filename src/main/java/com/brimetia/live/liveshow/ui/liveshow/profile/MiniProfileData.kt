/*
 * Bundles a user id with an optional live show id, recommend id and action list, and only the two
 * ids can be reassigned.
 */
package com.brimetia.live.liveshow.ui.liveshow.profile

import com.brimetia.live.liveshow.ui.liveshow.action.Action

class MiniProfileData(
        var userId: String,
        /**
         * 直播间id
         */
        var liveShowId: String?,
        val localActions: List<Action>?,
        val recommendId: String?)
