package com.brimetia.live.mediapicker.constants

/**
 * ALL allows both photo taking and video recording; each other value allows one.
 */
enum class MediaActionType() {
  // 拍照
  TakePhoto,
  // 视频录制
  VideoRecord,

  // take photo && video record
  ALL

}
