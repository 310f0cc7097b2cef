package com.brimetia.live.liveshow.ui.feed.model

import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.mediapicker.constants.MediaActionType
import java.io.Serializable
import quavarix.android.framework.data.user.model.HashTag

/**
 * How MediaPickerActivity is opened: the media it offers, the topic a post joins, the page it
 * was opened from (for the logs), where the camera starts, and the request code of the result
 * (-1 for the picker's own).
 */
class MediaPickerActivityModel(
    val type: MediaActionType? = MediaActionType.ALL,
    val hashTag: HashTag? = null,
    val showPosition: String? = null,
    val startPosition: CameraStartPosition? = CameraStartPosition.FeedPublish,
    val requestCode: Int = -1
) : Serializable
