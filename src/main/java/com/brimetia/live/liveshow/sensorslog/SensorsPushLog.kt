/*
 * Reports push notification arrival, clicks and on/off status changes to SensorsAnalytics. Arrival
 * and click events are sent only when both the type and the id are present. Status switches are
 * always attempted.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsPushLog {
    const val Open = "开启"
    const val Close = "关闭"

    fun pushArrival(pushType: String?, pushId: String?) {
        // If either value is null, the method returns before any JSON is built; pushClick applies
        // the same rule.
        if (pushType == null || pushId == null) return
        try {
            val json = JSONObject()
            json.put("push_type", pushType)
            json.put("push_id", pushId)
            SensorsAnalytics.track("PushArrival", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun pushClick(pushType: String?, pushId: String?) {
        if (pushType == null || pushId == null) return
        try {
            val json = JSONObject()
            json.put("push_type", pushType)
            json.put("push_id", pushId)

            SensorsAnalytics.track("PushClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun pushStatusSwitch(guid: String?, pushStatus: String) {
        try {
            val json = JSONObject()
            // The guid is not checked for null. When it is null, put drops the key and the event
            // goes out with push_status only.
            json.put("guid", guid)
            json.put("push_status", pushStatus)

            SensorsAnalytics.track("PushStatusSwitch", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
