package com.brimetia.live.liveshow.ui.feed.model

/**
 * 无图Feed塞的一个View
 */
class NoFeedCoverModel(
        var coverHeight: Int
)
