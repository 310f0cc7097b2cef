/*
 * Like action that charges price: a like posts a PayToAlohaEvent with the user id and price on the
 * default EventBus instead of sending the like request, while an unlike still uses the inherited
 * request.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.ui.liveshow.event.PayToAlohaEvent
import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog

class PayAlohaAction(type: String, private val price: Int) : AlohaAction(type) {

    override fun matchLike(finished: () -> Unit) {
        // Here the flags, callback and finished are left to whatever handles the posted event.
        LoggerSender.logAloha(ActionLog.ActionLogModule.MiniProfile, user.userId(), profileData.liveShowId)
        EventBus.getDefault().post(PayToAlohaEvent(user.userId(), price))
    }

    override fun configView(actionItem: ActionItemViewWrapper) {
        super.configView(actionItem)
        // The price shows, and is set, only while the user is neither liked nor matched.
        if (user.match || user.aloha) {
            actionItem.showPrice(false)
        } else {
            actionItem.showPrice(true)
            actionItem.setPrice(price)
        }
    }

}
