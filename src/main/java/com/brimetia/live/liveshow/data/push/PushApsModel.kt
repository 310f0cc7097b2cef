/*
 * Gson reads the content-available JSON key into mute, and the other keys match their property
 * names.
 */
package com.brimetia.live.liveshow.data.push

import com.google.gson.annotations.SerializedName

data class PushApsModel(
    var alert: PushAlertModel?,
    var badge: Int = 0,
    @SerializedName("content-available") var mute: Boolean = false,
    var sound: String?
)
