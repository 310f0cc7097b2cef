/*
 * Turns live-room activity into named analytics events: entering and leaving rooms, starting a
 * broadcast, mic connections, PK matches, private chats, gifts and list viewing time. Each public
 * method builds a fresh JSONObject from its arguments and passes it to SensorsAnalytics.track,
 * together with one of the private event-name constants. No state is kept between calls, so they
 * may come in any order. Public constants are string values for callers, while private constants
 * fix the event names. A JSONException during building is printed and that event is dropped.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

object SensorsLiveShowLog {

    /**
     * These are public string values for callers. inRoom records any enterSource string as given,
     * so none of these values is checked here. The values for hot, new and nearby equal the list
     * names that liveListDurationEnd writes.
     */
    const val LiveShowEnterSwitch = "划动切换"
    const val LiveShowEnterFollow = "关注列表"
    const val LiveShowEnterList = "榜单"
    const val LiveShowEnterNear = "附近"
    const val LiveShowEnterNew = "新人"
    const val LiveShowEnterHot = "热门"
    const val LiveShowEnterMiniLive = "小窗点击"
    const val LiveShowEnterMiniProfile = "miniprofile"
    const val LiveShowEnterOther = "其他"
    const val LiveShowEnterPush = "push"
    const val LiveShowEnterProfile = "profile"
    const val LiveShowEnterShare = "分享"
    const val LiveShowPKStatePk = "PK中"
    const val LiveShowPKStateChat = "互动"
    /**
     * These are the event names handed to SensorsAnalytics.track, so renaming a value changes the
     * event name that is recorded, not just a code symbol.
     */
    private const val LiveShowInRoom = "InRoom"
    private const val LiveShowLeaveRoom = "LeaveRoom"
    private const val LiveShowStartLive = "StartLive"
    private const val LiveShowEndLive = "EndLive"


    //连麦：申请、成功、结束
    private const val LiveShowConnectionRequest = "ConnectionRequest"
    private const val LiveShowConnectionSuccess = "ConnectionSuccess"
    private const val LiveShowConnectionEnd = "ConnectionEnd"

    //PK 申请、成功、结束、结束点击
    private const val LiveShowPKRequest = "PKRequest"
    private const val LiveShowPKSuccess = "PKSuccess"
    private const val LiveShowPKEnd = "PKEnd"
    private const val LiveShowPKEndClick = "PKEndClick"

    //发起私信
    private const val LiveShowPrivateChat = "PrivateChat"

    //按钮点击
    private const val LiveShowLiveListGiftButtonClick = "GiftButtonClick"

    //礼物赠送
    private const val LiveShowLiveListSendGift = "GiftSend"

    //看直播的时长
    private const val LiveShowLiveListDuration = "LiveListDuration"

    /**
     * Nothing is recorded unless both enterSource and roomId are non-null. Nullable fields such as
     * anchorId or isFollowAnchor go through JSONObject.put(String, Object), which removes the key
     * when the value is null instead of storing JSON null.
     */
    fun inRoom(
        enterSource: String?,
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        viewerLevel: Int?,
        isFollowAnchor: Boolean?,
        liveType: String,
        index: Int?
    ) {
        if (enterSource != null && roomId != null) {
            try {
                val jsonObject = JSONObject()
                // The backslash stops Kotlin from reading $is_first_time as a string template, so
                // the key sent is literally "$is_first_time". Its value is the constant true and
                // is not computed from any state.
                jsonObject.put("\$is_first_time", true)
                jsonObject.put("enter_source", enterSource)
                jsonObject.put("room_id", roomId)
                jsonObject.put("anchor_id", anchorId)
                jsonObject.put("anchor_nick_name", anchorNickName)
                jsonObject.put("anchor_level", anchorLevel)
                jsonObject.put("viewer_level", viewerLevel)
                jsonObject.put("is_follow_anchor", isFollowAnchor)
                jsonObject.put("live_type", liveType)
                // -1 is handled like null. With index 4 the payload gets "index": 4, and with -1
                // or null the key is left out.
                if (index != null && index != -1) {
                    jsonObject.put("index", index)
                }
                SensorsAnalytics.track(LiveShowInRoom, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns without tracking when roomId is null. duration is a non-null Int written as given,
     * so zero or a negative value is recorded unchanged, unlike liveListDurationEnd, which rejects
     * negatives.
     */
    fun leaveRoom(
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        isFollowAnchor: Boolean?,
        viewerLevel: Int?,
        duration: Int
    ) {
        roomId ?: return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("is_follow_anchor", isFollowAnchor)
            jsonObject.put("viewer_level", viewerLevel)
            jsonObject.put("duration", duration)
            SensorsAnalytics.track(LiveShowLeaveRoom, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * roomId is non-null by type, so there is no early return here and the caller must resolve it
     * first.
     */
    fun startLive(
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$is_first_time", true)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            SensorsAnalytics.track(LiveShowStartLive, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same payload and the same null check as leaveRoom, but duration goes under
     * connection_duration and the event name is ConnectionEnd.
     */
    fun connectionEnd(
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        isFollowAnchor: Boolean?,
        viewerLevel: Int?,
        duration: Int
    ) {
        roomId ?: return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("is_follow_anchor", isFollowAnchor)
            jsonObject.put("viewer_level", viewerLevel)
            jsonObject.put("connection_duration", duration)
            SensorsAnalytics.track(LiveShowConnectionEnd, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike connectionRequest and connectionEnd, roomId is non-nullable here, so the null check
     * falls to the caller.
     */
    fun connectionSuccess(
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        isFollowAnchor: Boolean?,
        viewerLevel: Int?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("is_follow_anchor", isFollowAnchor)
            jsonObject.put("viewer_level", viewerLevel)
            SensorsAnalytics.track(LiveShowConnectionSuccess, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * roomId?.let has the same effect as the early return in leaveRoom: a null roomId sends
     * nothing.
     */
    fun connectionRequest(
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        isFollowAnchor: Boolean?,
        viewerLevel: Int?
    ) {
        roomId?.let {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("room_id", roomId)
                jsonObject.put("anchor_id", anchorId)
                jsonObject.put("anchor_nick_name", anchorNickName)
                jsonObject.put("anchor_level", anchorLevel)
                jsonObject.put("is_follow_anchor", isFollowAnchor)
                jsonObject.put("viewer_level", viewerLevel)
                SensorsAnalytics.track(LiveShowConnectionRequest, jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * matchId and roomId are both non-null by type and are always written, so every PK event
     * carries its match id.
     */
    fun pkSuccess(
        matchId: String,
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("match_id", matchId)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            SensorsAnalytics.track(LiveShowPKSuccess, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * duration is nullable here, so a null duration leaves PK_duration out of the payload rather
     * than sending zero. A null stageType is likewise omitted.
     */
    fun pkEnd(
        matchId: String,
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        stageType: String?,
        duration: Int?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("match_id", matchId)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("stage_type", stageType)
            jsonObject.put("PK_duration", duration)
            SensorsAnalytics.track(LiveShowPKEnd, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Carries the same fields as pkEnd without the duration, recorded under PKEndClick.
     */
    fun pkEndClick(
        matchId: String,
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        stageType: String?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("match_id", matchId)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("stage_type", stageType)
            SensorsAnalytics.track(LiveShowPKEndClick, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets $is_first_time to true like inRoom and adds is_friend and is_PK. Null booleans are
     * omitted rather than sent as false.
     */
    fun sendPrivateChat(
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        isFollowAnchor: Boolean?,
        viewerLevel: Int?,
        isFriend: Boolean?,
        isPK: Boolean?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$is_first_time", true)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("is_follow_anchor", isFollowAnchor)
            jsonObject.put("viewer_level", viewerLevel)
            jsonObject.put("is_friend", isFriend)
            jsonObject.put("is_PK", isPK)
            SensorsAnalytics.track(LiveShowPrivateChat, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The parameter order differs from the sibling methods: anchorLevel comes before
     * anchorNickName, so positional callers must pass them in this order. is_follow_anchor is not
     * part of this payload.
     */
    fun giftButtonClick(
        roomId: String,
        anchorId: String?,
        anchorLevel: Int?,
        anchorNickName: String?,
        viewerLevel: Int?,
        isPK: Boolean?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$is_first_time", true)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("viewer_level", viewerLevel)
            jsonObject.put("is_PK", isPK)
            SensorsAnalytics.track(LiveShowLiveListGiftButtonClick, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * costPerGift is written as supplied, and no quantity or total is computed here. A null
     * giftName or costPerGift leaves that key out.
     */
    fun giftSend(
        roomId: String,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        giftName: String?,
        costPerGift: Int?,
        viewerLevel: Int?,
        isPK: Boolean?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$is_first_time", true)
            jsonObject.put("room_id", roomId)
            jsonObject.put("anchor_id", anchorId)
            jsonObject.put("anchor_nick_name", anchorNickName)
            jsonObject.put("anchor_level", anchorLevel)
            jsonObject.put("gift_name", giftName)
            jsonObject.put("cost_per_gift", costPerGift)
            jsonObject.put("viewer_level", viewerLevel)
            jsonObject.put("is_PK", isPK)
            SensorsAnalytics.track(LiveShowLiveListSendGift, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * 看直播时长
     */
    fun liveListDurationEnd(listType: Int, duration: Int) {
        // Negative durations are discarded. Zero still passes and is recorded as 0.
        if (duration < 0)
            return

        // Maps the list index to a name. 0 gives the LiveShowEnterHot string, 1 the
        // LiveShowEnterNew string and 2 the LiveShowEnterNear string. Any other number, such as 7
        // or -1, falls back to the same string as 0.
        val listTypeName: String = when (listType) {
            0 -> "热门"
            1 -> "新人"
            2 -> "附近"
            else -> "热门"
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("list_type", listTypeName)
            // The key is sent as the literal $event_duration, using the same escaping as
            // $is_first_time. The duration goes in unconverted, in whatever unit the caller
            // supplies.
            jsonObject.put("\$event_duration", duration)
            SensorsAnalytics.track(LiveShowLiveListDuration, jsonObject)
            // This debug log runs only after track returns without throwing.
            Log.d("liveListDuration", "end  $listTypeName")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
