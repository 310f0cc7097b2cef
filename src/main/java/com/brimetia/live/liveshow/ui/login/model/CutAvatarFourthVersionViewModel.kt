package com.brimetia.live.liveshow.ui.login.model

import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel

import java.io.Serializable

/**
 * 裁剪头像参数ViewModel
 *
 */
class CutAvatarFourthVersionViewModel(val imagePath: String, val userDataResultViewModel: CompleteUserDataResultViewModel?,
                                      val choosePhotoIndex: Int?,val uploadFileSensorModel: UploadFileSensorModel,val uploadMethod: String) : Serializable {
}
