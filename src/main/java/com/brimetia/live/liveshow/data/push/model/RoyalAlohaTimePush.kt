/*
 * Push model whose text and title come from the inherited localized alert arguments, and which,
 * once the app is active, posts a RoyalAlohaTimeEvent carrying itemId on the default EventBus.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.event.push.RoyalAlohaTimeEvent
import org.greenrobot.eventbus.EventBus

class RoyalAlohaTimePush(itemId: String, pushId: String, notifyCount: Int, aps: PushApsModel, type: String) : PushModel(pushId, notifyCount, aps, type) {
    var itemId = itemId

    /**
     * Text is argument 0 and title argument 1; a null alertLocArgs gives an empty string.
     */
    override fun getPushText(context: Context): String {
        return alertLocArgs?.get(0) ?: ""
    }

    override fun getPushTiTle(context: Context): String {
        return alertLocArgs?.get(1) ?: ""
    }

    override fun applicationActiveAction(context: Context) {
        EventBus.getDefault().post(RoyalAlohaTimeEvent(itemId))
    }
}
