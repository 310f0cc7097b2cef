/*
 * Records a ShowMatchedCard event with is_positive, unique_id and show_position. A null
 * showPosition leaves that key out, and a JSONException is printed and the event skipped.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsMatchCardLog {

    fun showMatchedCard(isPositive: Boolean, uniqueId: String, showPosition: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("is_positive", isPositive)
            jsonObject.put("unique_id", uniqueId)
            jsonObject.put("show_position", showPosition)
            SensorsAnalytics.track("ShowMatchedCard", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
