/*
 * Logs four startup events: shown, clicked, skipped and displayed to completion. Each event
 * carries startupType and startupId. Every method returns at once when startupId is null, so none
 * of the four events is sent without an id. The three String constants match the type of
 * startupType.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsStartupLog {
    const val Video = "视频"
    const val Image = "图片"
    const val TencentGdtAd = "广点通"

    /**
     * Only startupShow carries a result and a timing. isSuccess is always written, but failReason
     * is written only when it is non-null.
     */
    fun startupShow(startupType: String, startupId: String?, isSuccess: Boolean, failReason: String?, launchDuration: Float) {
        if (startupId == null) return
        try {
            val json = JSONObject()
            json.put("startup_type", startupType)
            json.put("startup_id", startupId)
            json.put("is_success", isSuccess)
            json.put("fail_reason", failReason)
            // This key is written as launchDuration, unlike the snake_case keys beside it. A NaN
            // or infinite Float makes put throw JSONException, which is caught, so the whole event
            // is dropped.
            json.put("launchDuration", launchDuration)

            SensorsAnalytics.track("StartupShow", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun startupClick(startupType: String, startupId: String?) {
        if (startupId == null) return
        try {
            val json = JSONObject()
            json.put("startup_type", startupType)
            json.put("startup_id", startupId)
            SensorsAnalytics.track("StartupClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun skipClick(startupType: String, startupId: String?) {
        if (startupId == null) return
        try {
            val json = JSONObject()
            json.put("startup_type", startupType)
            json.put("startup_id", startupId)
            SensorsAnalytics.track("SkipClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun startupCompleteDisplay(startupType: String, startupId: String?) {
        if (startupId == null) return
        try {
            val json = JSONObject()
            json.put("startup_type", startupType)
            json.put("startup_id", startupId)
            SensorsAnalytics.track("StartupCompleteDisplay", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
