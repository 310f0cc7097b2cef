/*
 * Serializable pairing of a local video path with its optional uploaded video model.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import java.io.Serializable
import quavarix.android.framework.data.common.model.VideoModel

data class UploadVideoModel(
    var video: VideoModel? = null,
    val localPath: String?
) : Serializable
