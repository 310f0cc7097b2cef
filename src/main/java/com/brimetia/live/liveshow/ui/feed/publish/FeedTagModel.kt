/*
 * A serializable holder for a tag's anchor and center coordinates and an optional user id.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import java.io.Serializable

class FeedTagModel(
    var anchorX: Float,
    var anchorY: Float,
    var centerX: Float,
    var centerY: Float,
    var userId: String?
) : Serializable
