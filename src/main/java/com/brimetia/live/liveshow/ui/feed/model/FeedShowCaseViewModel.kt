package com.brimetia.live.liveshow.ui.feed.model

import quavarix.android.framework.data.feed.model.FeedModel

/**
 * Feed瀑布底部引导Feed Model
 */
class FeedShowCaseViewModel(
        val feedModel: FeedModel
)
