/*
 * Records screenshots, and the sharing of screenshots, as analytics events. The three
 * appScreenShot overloads differ only in how the screen is named (a SensorPosition value or a
 * plain String) and in whether content and owner details are attached. All of them label the
 * capture through getScreenShotType. Each method builds a new JSONObject and catches JSONException
 * itself.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.sensorslog.SensorPosition

object SensorsScreenShotLog {
    /**
     * These constants are plain Strings, so they fit the String overload of appScreenShot and not
     * the SensorPosition ones.
     */
    const val BurningPage = "阅后即焚"
    const val WebView = "WebView"

    fun appScreenShot(screenName: SensorPosition, isLongScreenShot: Boolean) {
        try {
            val json = JSONObject()
            // The backslash escapes the dollar sign, so the key is the literal $screen_name and
            // not a template.
            json.put("\$screen_name", screenName.value)
            json.put("screenshot_type", getScreenShotType(isLongScreenShot))
            SensorsAnalytics.track("AppScreenShot", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun appScreenShot(screenName: String, isLongScreenShot: Boolean) {
        try {
            val json = JSONObject()
            json.put("\$screen_name", screenName)
            json.put("screenshot_type", getScreenShotType(isLongScreenShot))
            SensorsAnalytics.track("AppScreenShot", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Null content, type, owner or nickname arguments make put drop those keys. The event is still
     * sent with the screen name and the screenshot type.
     */
    fun appScreenShot(screenName: SensorPosition, contentID: String?, type: String?, ownerID: String?, nickname: String?, isLongScreenShot: Boolean) {
        try {
            val json = JSONObject()
            json.put("\$screen_name", screenName.value)
            json.put("content_id", contentID)
            json.put("content_type", type)
            json.put("owner_id", ownerID)
            json.put("owner_nick_name", nickname)
            json.put("screenshot_type", getScreenShotType(isLongScreenShot))
            SensorsAnalytics.track("AppScreenShot", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun screenShotShareMethod(type: String?, contentID: String?, ownerID: String?, nickname: String?, shareType: String, screenName: SensorPosition) {
        try {
            val json = JSONObject()
            json.put("content_type", type)
            json.put("content_id", contentID)
            json.put("owner_id", ownerID)
            json.put("owner_nick_name", nickname)
            json.put("share_type", shareType)
            json.put("\$screen_name", screenName.value)

            SensorsAnalytics.track("ScreenShotShareMethod", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Maps the flag to one of two fixed labels; true gives the long-screenshot label.
     */
    private fun getScreenShotType(isLongScreenShot: Boolean): String {
        return if (isLongScreenShot) "长截屏" else "普通截屏"
    }
}
