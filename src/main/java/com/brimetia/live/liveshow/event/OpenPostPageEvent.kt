/*
 * Carries one FeedModel; as a data class, equality follows that model.
 */
package com.brimetia.live.liveshow.event

import quavarix.android.framework.data.feed.model.FeedModel

data class OpenPostPageEvent(val model: FeedModel)
