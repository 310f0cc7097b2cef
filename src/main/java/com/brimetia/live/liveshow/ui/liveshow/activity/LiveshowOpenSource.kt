/*
 * Tags where a viewer opened a room from; each value equals its constant's name.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

/**
 * 区分直播页面 房间的打卡来源
 */
enum class LiveshowOpenSource(val value: String) {
    Recommend("Recommend"), Nearby("Nearby"), New("New"), Follow("Follow")
}
