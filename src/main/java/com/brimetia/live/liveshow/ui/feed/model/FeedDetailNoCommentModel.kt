/*
 * Declares no properties, so instances differ only by identity.
 */
package com.brimetia.live.liveshow.ui.feed.model

class FeedDetailNoCommentModel(
)
