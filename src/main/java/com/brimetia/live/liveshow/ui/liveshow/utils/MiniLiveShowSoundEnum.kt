package com.brimetia.live.liveshow.ui.liveshow.utils

/**
 * Sound cues for the mini live show; each use is noted beside it.
 */
enum class MiniLiveShowSoundEnum{
    VIDEO_START,//直播间开始左右滑动时的音效提示
    VIDEO_END,//直播间结束左右滑动时的音效提示
    MINI_SOUND_CLICK,//直播间背景闪电点击音效
    VIDEO_SOUND_CLICK//点击相机的音效
}
