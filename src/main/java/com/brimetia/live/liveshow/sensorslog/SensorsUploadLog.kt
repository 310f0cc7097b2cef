/*
 * Sends the UploadAvatar event with the upload method, avatar type and position. All three
 * parameters are non-null Strings, so every key is always present. The String constants have types
 * that fit these parameters.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

object SensorsUploadLog {
    const val Video = "视频"
    const val Image = "图片"
    const val Others = "其他"
    const val TakePhoto = "拍摄"
    const val Upload = "上传"
    const val EditInformation = "编辑资料"

    fun uploadAvatar(uploadMethod: String, avatarType: String, uploadPosition: String) {
        try {
            val json = JSONObject()
            json.put("upload_method", uploadMethod)
            json.put("avatar_type", avatarType)
            json.put("upload_position", uploadPosition)
            SensorsAnalytics.track("UploadAvatar", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
