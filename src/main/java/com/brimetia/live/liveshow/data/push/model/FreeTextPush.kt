/*
 * Shows the first alert argument unchanged as notification text. Whether the app is active or not,
 * it raises the notification with an intent that opens the feed screen's web pager for this push's
 * url. Both lifecycle callbacks share one handler, so they behave the same.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment

class FreeTextPush(
        pushId: String, notifyCount: Int,
        val url: String?,
        aps: PushApsModel, type: String) : PushModel(pushId, notifyCount, aps, type) {

    override fun getPushText(context: Context): String {
        val args = alertLocArgs
        // With no argument list, the text is empty.
        return if (args != null) args[0] else ""
    }

    override fun applicationActiveAction(context: Context) {
        handlePush(context)
    }

    override fun applicationNotActiveAction(context: Context) {
        handlePush(context)
    }

    private fun handlePush(context: Context) {
        val intent = FeedListContainerFragment.newIntentForUrlJumper(
                context,
                FeedListContainerFragment.FeedPagerType.WebPager, params = url)

        PushNotificationManager.triggerPushNotification(context, this, intent)
    }
}
