package com.brimetia.live.mediapicker.entity

import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.mediapicker.constants.MediaActionType
import java.io.Serializable
import quavarix.android.framework.data.user.model.HashTag

/**
 * 图片选择
 */
class MediaPickerFragmentModel(val fragmentContainerId: Int? = null,
                               val mediaType: MediaActionType? = MediaActionType.TakePhoto,
                               val statusBar: Boolean = false,
                               val showTakePhoto: Boolean = false,
                               val showGuide: Boolean = false,
                               val hashTag: HashTag? = null,
                               val startPosition: CameraStartPosition? = CameraStartPosition.FeedPublish,
                               var showPosition: String?,
                               /**
                                * 是否支持多选  默认不支持
                                */
                               val isMultiple: Boolean = false): Serializable {

}
