/*
 * Gives a push whose title and text are both fixed string resources, ignoring any alert key,
 * arguments or count it carries; everything else is inherited from PushModel.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel

class AlohaTimePush (
        pushId: String, notifyCount: Int,
        aps: PushApsModel, type: String) : PushModel(pushId, notifyCount, aps, type) {

    override fun getPushText(context: Context): String {
        return context.getString(R.string.aloha_time_now_local_content)
    }

    override fun getPushTiTle(context: Context): String {
        return context.getString(R.string.aloha_time_now_local_title)
    }
}
