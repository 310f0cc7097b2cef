package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsSettingLog {

    /**
     * 小窗权限开关
     */
    fun miniWindowPermissionSwitch(isOpen: Boolean) {
        try {
            val json = JSONObject()
            json.put("is_open", isOpen)

            SensorsAnalytics.track("MiniWindowPermissionSwitch", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
