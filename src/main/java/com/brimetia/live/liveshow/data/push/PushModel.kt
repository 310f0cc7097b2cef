/*
 * Base push message that exposes the fields nested in aps and resolves its PushType from the type
 * string. When the app is active, it posts a notification that opens the Trend feed pager.
 */
package com.brimetia.live.liveshow.data.push

import android.content.Context
import android.content.Intent

import com.brimetia.aloapp.push.PushTunnel
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment

open class PushModel(//服务器下发唯一id
                val pushId: String,
                var notifyCount: Int,
                var aps: PushApsModel,
                var type: String,
                var tunnel: PushTunnel = PushTunnel.Xinge,
                val  sensorRecord :  Boolean? = false ,
                var vibrate: Boolean = false,
                var localSound: Boolean = false,
                var soundEnable: Boolean = false

) : PushAbsModel(), PushAction {

    /**
     * Looks up the PushType by the exact type string, and getNotifyId depends on this lookup.
     */
    fun getPushType(): PushType {
        return PushType.valueOf(type)
    }

    fun getSound(): String? {
        return aps?.sound
    }

    val alertLocKey: String? get() {
        return aps?.alert?.locKey
    }

    val alertLocArgs: List<String>? get() {
        return aps?.alert?.locArgs
    }

    override fun getNotifyId(): Int {
        return getPushType().notifyId()
    }

    /**
     * Returns empty text here, and subclasses may override it because overrides stay open in an
     * open class.
     */
    override fun getPushText(context: Context): String {
        return ""
    }

    override fun getPushTiTle(context: Context): String {
        return context.getString(R.string.aloha_app_name)
    }


    /**
     * Builds a jump intent to the Trend feed page and passes it, with this model, to
     * PushNotificationManager.
     */
    override fun applicationActiveAction(context: Context) {
        val intent = FeedListContainerFragment.newIntentForUrlJumper(context, FeedListContainerFragment.FeedPagerType.Trend)
        PushNotificationManager.triggerPushNotification(context, this, intent)
    }

    /**
     * Does nothing when the app is not active.
     */
    override fun applicationNotActiveAction(context: Context) {
        return
    }

}
