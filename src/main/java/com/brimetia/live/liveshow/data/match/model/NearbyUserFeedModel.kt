package com.brimetia.live.liveshow.data.match.model

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel

/**
 * 匹配Model
 */
data class NearbyUserFeedModel(val type: String,//图片 视频
                               val video: VideoModel?,//视频
                               val image: ImageModel//图片
)
