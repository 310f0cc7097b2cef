/*
 * Pager adapter that builds each page view through MiniPhotoLayoutWrapper.creator.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.liveshow.wrapper.MiniPhotoLayoutWrapper

import quavarix.android.framework.view.ViewStatePagerAdapter
import quavarix.android.framework.view.ViewWrapper

/**
 * 视频直播MiniPhotoPagerAdapter
 */
class MiniPhotoPagerAdapter : ViewStatePagerAdapter() {

    /**
     * The requested class is ignored, so every page gets the same wrapper type.
     */
    override fun getItemView(container: ViewGroup, clazz: Class<out Any>): ViewWrapper {
        return MiniPhotoLayoutWrapper.creator(container)
    }

}
