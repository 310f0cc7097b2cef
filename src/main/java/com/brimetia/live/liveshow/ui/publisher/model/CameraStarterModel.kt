/*
 * Serializable set of camera launch options. Each option is nullable and defaults to TakePhoto, no
 * hashtag and the FeedPublish start position.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import com.brimetia.live.mediapicker.constants.MediaActionType
import java.io.Serializable
import quavarix.android.framework.data.user.model.HashTag

class CameraStarterModel(
    val mediaActionType: MediaActionType? = MediaActionType.TakePhoto,
    val hashTag: HashTag? = null,
    val startPosition: CameraStartPosition? = CameraStartPosition.FeedPublish
) : Serializable
