/*
 * Holds one feed entry: a required type and image, plus an optional description and video.
 */
package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel

data class MiniProfilePopularFeed constructor(
        val type: String,
        val description: String?,
        val video: VideoModel?,
        val image: ImageModel
) {

}
