package com.brimetia.live.liveshow.data.notify.model

/**
 * 通知页面的"暂时还没有通知哦～"文字显示在一行
 */
data class EmptyNotifyHolderModel(
        val holderText: String?
)
