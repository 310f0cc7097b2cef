/*
 * Tracks three stages of sharing content: opening the share entry (ShareClick), choosing a target
 * (ShareMethod) and the result (ShareSuccess). Each stage needs a contentId and does nothing
 * without one. The ShareContent constants and ShareType constants are fixed String labels whose
 * types match the contentType and shareType parameters.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsShareLog {
    const val ShareContentProfile = "主页"
    const val ShareContentImage = "图片"
    const val ShareContentVideo = "视频"
    const val ShareContentLiveShow = "直播"
    const val ShareContentWeb = "网页"

    const val ShareTypeQQ = "QQ"
    const val ShareTypeQQZone = "QQ空间"
    const val ShareTypeSina = "微博"
    const val ShareTypeWeChatFriends = "朋友圈"
    const val ShareTypeWeChat = "微信好友"
    const val ShareTypeWeb = "浏览器打开"
    const val ShareTypeCopy = "复制链接"

    fun shareClick(contentType: String?, contentId: String?, ownerId: String?, ownerNickName: String?) {
        // A null contentId ends the call before any JSON is built, and shareMethod and
        // shareSuccess use the same guard. A null contentType, ownerId or ownerNickName only drops
        // that key.
        if (contentId == null) {
            return
        }

        try {
            val json = JSONObject()
            // This flag is set to true on every call, as in shareSuccess; ShareMethod sends no
            // such flag.
            json.put("\$is_first_time", true)
            json.put("content_type", contentType)
            json.put("content_id", contentId)
            json.put("owner_id", ownerId)
            json.put("owner_nick_name", ownerNickName)

            SensorsAnalytics.track("ShareClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun shareMethod(contentType: String?, contentId: String?, ownerId: String?, ownerNickName: String?, shareType: String?) {
        if (contentId == null) {
            return
        }

        try {
            val json = JSONObject()
            json.put("content_type", contentType)
            json.put("content_id", contentId)
            json.put("owner_id", ownerId)
            json.put("owner_nick_name", ownerNickName)
            json.put("share_type", shareType)

            SensorsAnalytics.track("ShareMethod", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun shareSuccess(contentType: String?, contentId: String?, ownerId: String?, ownerNickName: String?, shareType: String?, isSuccess: Boolean, failReason: String?) {
        if (contentId == null) {
            return
        }

        try {
            val json = JSONObject()
            json.put("\$is_first_time", true)
            json.put("content_type", contentType)
            json.put("content_id", contentId)
            json.put("owner_id", ownerId)
            json.put("owner_nick_name", ownerNickName)
            json.put("share_type", shareType)
            // is_success is always present. fail_reason is left out whenever failReason is null.
            json.put("is_success", isSuccess)
            json.put("fail_reason", failReason)

            SensorsAnalytics.track("ShareSuccess", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
