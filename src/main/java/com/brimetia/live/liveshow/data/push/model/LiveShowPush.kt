package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import android.content.Intent
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import quavarix.android.framework.data.common.model.ImageModel

class LiveShowPush(
        var liveShowId: String, var title: String,
        var content: String, var image: ImageModel,
        var timestamp: Long = 0,
        pushId: String,
        notifyCount: Int,
        aps: PushApsModel,
        type: String)
    : PushModel(pushId, notifyCount, aps, type) {

    companion object {
        const val PUSH_IS_ACTIVE = "PUSH_IS_ACTIVE"
        const val PUSH_LIVE_SHOW_ID = "PUSH_LIVE_SHOW_ID"
    }

    /**
     * Text is the first alert argument. The title below is the second, and needs at least two
     * arguments.
     */
    override fun getPushText(context: Context): String {
        return alertLocArgs?.get(0) ?: ""
    }

    override fun getPushTiTle(context: Context): String {
        val args = alertLocArgs
        return if (args != null && args.size >= 2) args[1] else ""

    }

    /**
     * While active, a notification is shown only if the push is under 300000 ms (5 minutes) old.
     * With the default timestamp of 0, it is never shown.
     */
    override fun applicationActiveAction(context: Context) {
        val left = System.currentTimeMillis() - timestamp
        if (left < 300000) {
            handlePush(context, true)
        }
    }

    override fun applicationNotActiveAction(context: Context) {
        handlePush(context, false)
    }

    /**
     * isActive travels as an extra so the opened screen can tell how the push arrived.
     */
    private fun handlePush(context: Context, isActive: Boolean) {
        val intent = LiveHomeFragment.newIntentForUrlJumper(context, LiveHomeFragment.LivePagerType.OpenLiveShow, liveShowId)
        intent.putExtra(PUSH_IS_ACTIVE, isActive)
        intent.putExtra(PUSH_LIVE_SHOW_ID, liveShowId)

        PushNotificationManager.triggerPushNotification(context, this, intent)

    }
}
