package com.brimetia.live.liveshow.ui.feed.layout

/**
 * The taps on the post detail screen's title bar.
 */
interface FeedDetailTitleClickCallBackListener {
    fun returnCallBack()
    fun clickAvatarCallBack()
    fun clickUserNameCallBack()
    fun alohaCallBack()
    fun feedShareCallBack()
}
