/*
 * Builds analytics events for match-card actions (aloha, nope, cover photo switching, and aloha
 * from inside a live room) as JSONObject property maps and passes each to SensorsAnalytics.track
 * under a fixed event name. alohaClick and nopeClick share getAlohaProperties, which fills the map
 * with recommendation-context entries and the viewed user's profile before the caller adds its own
 * keys. Each method catches JSONException and prints it. A JSONException thrown while the map is
 * built skips the track call, so the whole event is dropped.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.BaseRecommendContext
import quavarix.android.framework.data.user.result.RecommendContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

object SensorsMatchLog {
    const val Click = "点击"

    const val Swipe = "划动"
    const val SendGift = "送礼物"
    const val Comment = "评论"
    const val Ordinary = "普通"
    const val END = "已结束"
    /**
     * Keys here are written after getAlohaProperties returns, so a recommendation-context key with
     * the same name, such as operation_type, is replaced by the caller's value. Passing null for
     * feedId, source or scene leaves that key out, because JSONObject.put with a null value
     * removes the mapping instead of storing it.
     */
    fun alohaClick(
        alohaGetUserId: String,
        operationType: String,
        position: SensorPosition,
        source: SensorPosition?,
        feedId: String? = null,
        recommend: BaseRecommendContext? = null,//推荐项（个性化推荐）
        userInfo: UserModel? = null,//用户基本信息
        scene: SensorScene?
    ) {
        // The recommendation context is logged before the try, so it is written even when building
        // the event fails.
        Log.d("MatchRecommendModel","$recommend")
        try {
            val properties = getAlohaProperties(recommend, userInfo)
            properties.put("alohaget_userid", alohaGetUserId)
            properties.put("operation_type", operationType)
            properties.put("operation_position", position.value)
            properties.put("operation_source", source?.value)
            properties.put("feed_id", feedId)
            properties.put("operation_scene", scene?.value)
            val user = LocalStoreSettings.localUser.get() as? UserModel
            // unique_id joins the locally stored user's id and the target id with no separator, so
            // ids "12" and "34" give "1234". The cast above gives null when the stored value is
            // not a UserModel.
            properties.put("unique_id", user?.userId()+alohaGetUserId)
            SensorsAnalytics.track("AlohaClick", properties)
            // latestActiveTime runs only after track has returned without a JSONException.
            AppSensorsLog.latestActiveTime()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // CoverPhotoSwitch

    fun coverPhotoSwitch(
        viewGetUserId: String,
        uniqueId: String?,
        currentIndex: Int,
        coverNum: Int,
        operationPosition: SensorPosition?
    ) {
        try {
            // Unlike alohaClick, no profile or recommendation fields are added here. uniqueId is
            // passed in ready-made rather than built from the local user, and a null uniqueId or
            // operationPosition leaves its key out.
            val properties = JSONObject()
            properties.put("viewget_userid", viewGetUserId)
            properties.put("unique_id", uniqueId)
            properties.put("current_index", currentIndex)
            properties.put("cover_num", coverNum)
            properties.put("operation_position", operationPosition?.value)

            SensorsAnalytics.track("CoverPhotoSwitch", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * These public labels are not read by any method here; they are values exposed for callers.
     */
    const val AudienceList = "观众列表"
    const val PkAnchor = "PK的主播"//PKAnchor
    const val CurrentAnchor = "当前主播"//CurrentAnchor
    const val Others = "其他"
    const val Connection = "连麦"
    const val PK = "PK"

    // 公共方法
    private const val AlohaVip = "普通"
    private const val AlohaAnnualVip = "年费"
    /**
     * Returns a new JSONObject on each call, so callers can add keys without affecting other
     * events. Context entries go in first and the fixed user_city_code and show_user_* keys after,
     * so a context key with one of those names is overwritten.
     */
    private fun getAlohaProperties(
        recommendContext: BaseRecommendContext?,
        userInfo: UserModel?
    ): JSONObject {
        val properties = JSONObject()
        //推荐项（个性化推荐）对应字段
        recommendContext?.context?.keys?.forEach {
            properties.put(it, recommendContext.context?.get(it))
        }
        //地理区域编码
        val constantsModel = LocalStoreSettings.constantsResult.get() as? ConstantsResult
        // user_city_code comes from the stored ConstantsResult, not from userInfo, so it can be
        // present even when userInfo is null.
        properties.put("user_city_code", constantsModel?.cityCode)
        properties.put("show_user_nickname", userInfo?.name)
        properties.put("show_user_age", userInfo?.age)
        // Annual membership wins: a user with both annualVip and vip true is labelled
        // AlohaAnnualVip. If neither is true, including when userInfo is null,
        // show_user_membership is left out.
        if (userInfo?.annualVip == true) {
            properties.put("show_user_membership", AlohaAnnualVip)
        } else if (userInfo?.vip == true) {
            properties.put("show_user_membership", AlohaVip)
        }

        properties.put("show_user_height", userInfo?.height)
        properties.put("show_user_weight", userInfo?.weight)
        properties.put("show_user_distance", userInfo?.distanceKm)
        properties.put("show_user_active_time", userInfo?.activeTime)
        properties.put("show_user_photo_num", userInfo?.postCount)
        properties.put("show_user_city_code", userInfo?.cityCode)
        return properties
    }

    /**
     * Mirrors alohaClick but writes nopeget_userid, with no feed_id, no unique_id and no log call.
     * recommend is typed RecommendContext, which getAlohaProperties accepts as a
     * BaseRecommendContext.
     */
    fun nopeClick(
        nopeGetUserId: String,
        operationType: String,
        position: SensorPosition,
        source: SensorPosition?,
        recommend: RecommendContext? = null,//推荐项（个性化推荐）
        userInfo: UserModel? = null,//用户基本信息
        scene: SensorScene?
    ) {
        try {
            val properties = getAlohaProperties(recommend, userInfo)

            properties.put("nopeget_userid", nopeGetUserId)
            properties.put("operation_type", operationType)
            properties.put("operation_position", position.value)
            properties.put("operation_source", source?.value)
            properties.put("operation_scene", scene?.value)

            SensorsAnalytics.track("NopeClick", properties)
            AppSensorsLog.latestActiveTime()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //直播间匹配aloha
    fun liveShowAlohaClick(alohaGetUserId: String, alohaGetPosition: String, liveType: String) {
        // Builds its map from scratch, so this event carries no profile or recommendation keys,
        // and no latestActiveTime call follows it.
        try {
            val properties = JSONObject()
            properties.put("alohaget_userid", alohaGetUserId)
            properties.put("alohaget_position", alohaGetPosition)
            properties.put("live_type", liveType)
            SensorsAnalytics.track("LiveShowAlohaClick", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
