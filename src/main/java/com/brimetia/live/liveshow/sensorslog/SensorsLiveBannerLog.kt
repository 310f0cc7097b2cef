/*
 * Records banner impressions and clicks as BannerShow and BannerClick events, each carrying the
 * banner id as banner_id.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsLiveBannerLog {
    /**
     * A null bannerId skips the event entirely. bannerClick has the same shape and differs only in
     * the event name.
     */
    fun bannerShow(bannerId: String?) {
        bannerId?.let {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("banner_id", bannerId)
                SensorsAnalytics.track("BannerShow", jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun bannerClick(bannerId: String?) {
        bannerId?.let {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("banner_id", bannerId)
                SensorsAnalytics.track("BannerClick", jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
