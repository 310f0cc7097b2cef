package com.brimetia.live.liveshow.data.push.model

import android.content.Context
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushApsModel
import com.brimetia.live.liveshow.data.push.PushModel

/**
 * The text is fixed and ignores alert arguments. Active and inactive handling come from PushModel.
 */
class InstagramSyncPush(notifyCount: Int, pushId: String, aps: PushApsModel, type: String)
    : PushModel(pushId, notifyCount, aps, type) {


    override fun getPushText(context: Context): String {
        return context.getString(R.string.instagram_synchronization_is_complete)
    }

}
