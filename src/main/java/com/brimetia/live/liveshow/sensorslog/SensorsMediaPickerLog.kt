/*
 * Records media picker analytics for showing the picker and for choosing a photo or video. Each
 * event is a JSONObject sent to SensorsAnalytics.track and echoed to Log.d. Both methods return
 * without sending anything when a required argument is null. Both also turn the caller's type into
 * one of the string label constants at the bottom before sending.
 */
package com.brimetia.live.liveshow.sensorslog

import android.util.Log
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MimeType
import org.json.JSONException
import org.json.JSONObject

object SensorsMediaPickerLog {
    //传如参数为对应的选择器
    fun photoPickerShow(mediaType: MediaActionType?/*选择器类型*/, showPosition: String?) {
        // A null picker type sends nothing, since getMediaType needs a value.
        if (mediaType == null)
            return
        try {
            val properties = JSONObject()
            properties.put("show_position", showPosition)
            properties.put("picker_type", getMediaType(mediaType))
            SensorsAnalytics.track("PhotoPickerShow", properties)
            Log.d("SensorsMediaPickerLog", "PhotoPickerShow  " + properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun choosePhoto(
        photoQueue: Int?/*图片位置*/,
        mediaType: String?/*图片类型*/,
        showSource: String?/*展示入口*/,
        photoNum: Int/*图片数量*/,
        photoQueueEnd: Int?/*最后上传图片位置*/
    ) {
        if (photoQueue == null || mediaType == null || showSource == null)
            return
        // Exact matches on the Image or Video labels are kept as they are. Any other string is
        // checked with MimeType.isVideo and becomes Video if that passes, otherwise Image, so
        // photo_type is always one of those two labels.
        var filterMediaType = Video
        when {
            mediaType == Image -> filterMediaType = Image
            mediaType == Video -> filterMediaType = Video
            MimeType.isVideo(mediaType) -> filterMediaType = Video
            else -> filterMediaType = Image
        }
        try {
            val properties = JSONObject()
            properties.put(
                "photo_queue",
                photoQueue
            )
            properties.put("choose_photo_source", showSource)
            properties.put("photo_type", filterMediaType)
            properties.put("photo_num", photoNum)
            properties.put("photo_queue_end", photoQueueEnd)

            SensorsAnalytics.track("ChoosePhoto", properties)
            Log.d("SensorsMediaPickerLog", "ChoosePhoto  " + properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The when has no else branch, so adding a MediaActionType value needs a mapping here before
     * the code compiles.
     */
    private fun getMediaType(mediaType: MediaActionType) = when (mediaType) {
        MediaActionType.TakePhoto -> OnlyImage
        MediaActionType.VideoRecord -> OnlyVideo
        MediaActionType.ALL -> PicVideo
    }

    const val OnlyImage = "仅图片"
    const val Image = "图片"
    const val PicVideo = "图片和视频"
    const val All = "照片和视频"
    const val Video = "视频"
    const val OnlyVideo = "仅视频"
}
