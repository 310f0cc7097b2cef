package com.brimetia.live.liveshow.ui.liveshow.adapter

import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowFragment

/**
 * 视频直播 LiveshowFragmentChangedListener
 */
interface LiveshowFragmentChangedListener {
    // 当前的fragment发生了变化，回调此接口
    fun currentFragementIsChanged(oldFragment: LiveShowFragment?, newfragment: LiveShowFragment, isNewLiveShow: Boolean)
}
