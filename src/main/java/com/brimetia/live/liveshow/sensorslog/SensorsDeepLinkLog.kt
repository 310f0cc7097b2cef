/*
 * Tracks the "ShareLinkOpen" event when someone opens a link that another user shared. It records
 * the click id, the sharer's id, the content type, the url key and the open type. The constants
 * are fixed labels that callers can pass for these string fields.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsDeepLinkLog {

    const val WebPage = "网页"
    const val Post = "Post"

    const val LiveShow = "直播间"
    const val Client = "客户端"
    const val PageProfile = "个人主页"
    /*
    *  用户分享链接后对方打开的事件
    * */
    fun shareLinkOpen(
        clickUuid: String,
        shareUserId: String,
        contentType: String,
        urlKey:String,
        openType: String
    ) {
        // All five parameters are non-null strings, so every key is always present in the event.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("click_uuid", clickUuid)
            jsonObject.put("share_userid", shareUserId)
            jsonObject.put("content_type", contentType)
            jsonObject.put("url_key", urlKey)
            jsonObject.put("open_type", openType)
            SensorsAnalytics.track("ShareLinkOpen", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
