/*
 * Contract that each share platform implements for web-page and image-message sharing.
 */
package com.brimetia.live.liveshow.framework.share

import quavarix.android.framework.data.share.ShareBuilder

/**
 * 分享接口
 */
interface IShare {

    fun shareWebPage(shareBuilder: ShareBuilder)

    fun shareImageMessage(shareBuilder: ShareBuilder)
}
