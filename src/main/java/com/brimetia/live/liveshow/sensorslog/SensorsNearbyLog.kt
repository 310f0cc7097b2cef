/*
 * Sends three nearby-page analytics events. Each is a one- or two-key JSONObject passed to
 * SensorsAnalytics.track, and any JSONException is printed and the event dropped.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

object SensorsNearbyLog {
    fun viewMiniProfile(toUserId: String, num:Int?=null)
    {
        try {
            val properties = JSONObject()
            properties.put("viewget_userid", toUserId)//用户ID
            // num defaults to null, and put removes a null cover_num, so the event then carries
            // only viewget_userid.
            properties.put("cover_num", num)
            SensorsAnalytics.track("NearbyViewMiniProfile", properties)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    fun viewUserCount(userCount: Int)
    {
        // The count is logged before the try, so it appears even if sending the event fails.
        Log.i("NearbyPage","viewUserCount ==== $userCount")
       try {
           val properties = JSONObject()
           properties.put("view_count", userCount)
           SensorsAnalytics.track("NearbyViewCount", properties)

       } catch (e: JSONException) {
           e.printStackTrace()
       }
    }

    fun nearbyPhotoClickNonVip(currentIndex: Int) {
        try {
           val properties = JSONObject()
           properties.put("current_index", currentIndex)
           SensorsAnalytics.track("NearbyPhotoClickNonVIP", properties)

       } catch (e: JSONException) {
           e.printStackTrace()


       }
    }
}
