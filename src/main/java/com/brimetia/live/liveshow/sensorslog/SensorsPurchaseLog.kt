/*
 * Sends RechargeClick with the given entrance label. The backslash escapes the dollar sign, so the
 * key is the literal $is_first_time rather than a string template, and its value is always true.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsPurchaseLog {
    const val LiveRoomGiftWall = "直播间礼物墙"
    const val Balance = "余额"

    fun rechargeClick(rechargeEntrance: String) {
        try {
            val json = JSONObject()
            json.put("\$is_first_time", true)
            json.put("recharge_entrance", rechargeEntrance)

            SensorsAnalytics.track("RechargeClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
