/*
 * Holds one video post being published: the uploaded video, optional first-frame and cover images,
 * duration, size, filter and beauty settings, as a kind of MediaContentModel.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import com.brimetia.live.liveshow.ui.publisher.model.MediaEditBeautyViewModel

/**
 * Only uploadVideo must be given; the other fields default to null or zero and, being vars, can be
 * filled in later.
 */
data class VideoContentModel(
        var uploadVideo: UploadVideoModel,
        var firstFrameImage: UploadImageModel? = null,// 视频第一帧图片
        var coverImage: UploadImageModel? = null,// 封面图片
        var duration: Long = 0,
        var width: Int = 0,
        var height: Int = 0,
        var filter: String? = null,// 滤镜效果
        var beauty: MediaEditBeautyViewModel? = null,// 美颜效果
        var originImagePath: String? = null

) : MediaContentModel()
