/*
 * Sends a "$AppViewScreen" event with the screen name and an optional title. A null title leaves
 * "$title" out, because org.json drops keys that are put with null.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject
import quavarix.android.framework.sensorslog.SensorPosition

object SensorsAppViewScreenLog {
    fun appViewScreen(screenName: SensorPosition, title: String? = null) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$screen_name", screenName.value)
            jsonObject.put("\$title", title)
            SensorsAnalytics.track("\$AppViewScreen", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
