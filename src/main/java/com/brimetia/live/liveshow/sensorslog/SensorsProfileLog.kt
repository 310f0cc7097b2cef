/*
 * Builds property sets for profile analytics events and passes each one to SensorsAnalytics.track
 * under a fixed event name. viewProfile starts from getRecommendFeedProperties, which copies any
 * recommendation context entries into a new JSONObject, and then adds its own keys on top. The
 * other two events build their objects from scratch. Each method catches and prints a
 * JSONException, so a failed build means that event is not sent.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.user.result.BaseRecommendContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

object SensorsProfileLog {
    fun viewProfile(viewGetUserId: String, position: SensorPosition, source: SensorPosition?, scene: SensorScene?, feedId: String? = null, recommend: StaggeredRecommendContext? = null) {
        try {
            val feedProperties = getRecommendFeedProperties(recommend)
            // The explicit keys are written after the context entries, so they overwrite any
            // context entry with the same name. A null source, scene or feedId makes put remove
            // that key, including a value copied from the context.
            feedProperties.put("viewget_userid", viewGetUserId)
            feedProperties.put("operation_position", position.value)
            feedProperties.put("operation_source", source?.value)
            feedProperties.put("operation_scene", scene?.value)
            feedProperties.put("feed_id", feedId)
            val localUser = LocalStoreSettings.getLocalUser().value
            // Joins the local user's id and the viewed id, so 42 and 7 give "427". If there is no
            // local user, the template renders null, giving "null7".
            feedProperties.put("unique_id", "${localUser?.userId()}$viewGetUserId")
            SensorsAnalytics.track("ViewProfile", feedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun notifyFollowerClick(followerUserId: String) {
        try {
            val json = JSONObject()
            json.put("follower_userid", followerUserId)
            SensorsAnalytics.track("NotifyfollowerClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // 点击缩略图
    fun thumbnailClick(authorId: String, feedId: String, feedType: String, hashTagName: String?, uniqueId: String, position: SensorPosition?, source: SensorPosition?) {
        try {
            val json = JSONObject()
            json.put("author_id", authorId)
            json.put("feed_id", feedId)
            json.put("feed_type", feedType)
            json.put("hashtag_name", hashTagName)
            json.put("unique_id", uniqueId)
            json.put("click_feed_position", position?.value)
            json.put("click_feed_source", source?.value)

            SensorsAnalytics.track("ThumbnailClick", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    private fun getRecommendFeedProperties(recommend: BaseRecommendContext?): JSONObject {
        val feedProperties = JSONObject()
        // A null recommend or a null context leaves the object empty.
        recommend?.context?.forEach {
            feedProperties.put(it.key, it.value)
        }

        return feedProperties
    }
}
