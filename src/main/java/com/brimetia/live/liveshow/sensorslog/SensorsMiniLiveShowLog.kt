/*
 * Tracks the floating mini live window being entered, muted, closed and tapped. All four methods
 * build the same room and anchor block: room_id, the anchor fields, viewer_level, an optional
 * is_follow_anchor and live_type. Each adds its own keys and then calls SensorsAnalytics.track
 * with an event name held in a private constant next to the method. Each returns without tracking
 * when roomId is null, and enterMiniWindow and miniWindowClose also need their method argument.
 * The public labels at the top are not read here and are available to callers.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsMiniLiveShowLog {
    const val MiniLiveShowMiniProfile = "miniProfile查看资料"

    const val MiniLiveShowClose = "直播间点叉"
    const val MiniLiveShowTouch = "直播间手势关闭"
    const val MiniLiveShowOther = "其他"
    const val CloseMethodClickMiniLive = "小窗回到直播"
    const val CloseMethodClickClose = "点击小窗关闭按钮"
    const val CloseMethodEnterLive = "进入其他直播间"
    const val CloseMethodOther = "其他被动关闭"
    private const val EnterMiniWindow = "EnterMiniWindow"
    fun enterMiniWindow(
        enterMethod: String?,
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        viewerLevel: Int?,
        isFollowAnchor: Boolean?,
        liveType: String
    ) {
        // enterMethod and roomId are required. The anchor and level arguments may be null, in
        // which case put drops those keys and the event is still sent.
        if (enterMethod == null || roomId == null) return
        try {
            val properties = JSONObject()
            properties.put("enter_method", enterMethod)
            properties.put("room_id", roomId)
            properties.put("anchor_id", anchorId)
            properties.put("anchor_nick_name", anchorNickName)
            properties.put("anchor_level", anchorLevel)
            properties.put("viewer_level", viewerLevel)
            // is_follow_anchor is written only when known, so a null flag leaves the key absent
            // rather than sending false.
            if (isFollowAnchor != null) {
                properties.put("is_follow_anchor", isFollowAnchor)
            }
            properties.put("live_type", liveType)
            SensorsAnalytics.track(EnterMiniWindow, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private const val MiniWindowMuteClick = "MiniWindowMuteClick"  //Mute
    fun miniWindowMuteClick(
        muteStatus: Boolean,
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        viewerLevel: Int?,
        isFollowAnchor: Boolean?,
        liveType: String
    ) {
        if (roomId == null) return
        try {
            val properties = JSONObject()
            // mute_status is a non-null Boolean, so it is always present, unlike is_follow_anchor.
            properties.put("mute_status", muteStatus)
            properties.put("room_id", roomId)
            properties.put("anchor_id", anchorId)
            properties.put("anchor_nick_name", anchorNickName)
            properties.put("anchor_level", anchorLevel)
            properties.put("viewer_level", viewerLevel)
            if (isFollowAnchor != null) {
                properties.put("is_follow_anchor", isFollowAnchor)
            }
            properties.put("live_type", liveType)
            SensorsAnalytics.track(MiniWindowMuteClick, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private const val MiniWindowClose = "MiniWindowClose"  //Close
    fun miniWindowClose(
        closeMethod: String?,
        // 小窗存留时间
        duration: Int,
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        viewerLevel: Int?,
        isFollowAnchor: Boolean?,
        liveType: String
    ) {
        // Both closeMethod and roomId must be non-null. duration is a plain Int and is sent as
        // given.
        if (roomId == null || closeMethod == null) return
        try {
            val properties = JSONObject()
            properties.put("close_method", closeMethod)
            properties.put("duration", duration)
            properties.put("room_id", roomId)
            properties.put("anchor_id", anchorId)
            properties.put("anchor_nick_name", anchorNickName)
            properties.put("anchor_level", anchorLevel)
            properties.put("viewer_level", viewerLevel)
            if (isFollowAnchor != null) {
                properties.put("is_follow_anchor", isFollowAnchor)
            }
            properties.put("live_type", liveType)
            SensorsAnalytics.track(MiniWindowClose, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private const val MiniWindowClick = "MiniWindowClick"
    fun miniWindowClick(
        roomId: String?,
        anchorId: String?,
        anchorNickName: String?,
        anchorLevel: Int?,
        viewerLevel: Int?,
        isFollowAnchor: Boolean?,
        liveType: String
    ) {
        // Carries only the shared block with no action-specific key, so the event name alone tells
        // this event apart from the others.
        if (roomId == null) return
        try {
            val properties = JSONObject()
            properties.put("room_id", roomId)
            properties.put("anchor_id", anchorId)
            properties.put("anchor_nick_name", anchorNickName)
            properties.put("anchor_level", anchorLevel)
            properties.put("viewer_level", viewerLevel)
            if (isFollowAnchor != null) {
                properties.put("is_follow_anchor", isFollowAnchor)
            }
            properties.put("live_type", liveType)
            SensorsAnalytics.track(MiniWindowClick, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
