/*
 * Process-wide map from string keys to FeedListPagerDataSource instances.
 */
package com.brimetia.live.liveshow.ui.feed

object ProfileFeedListCache {
    val feedCache = mutableMapOf<String, FeedListPagerDataSource>()
}
