/*
 * Holds a list of UploadImageModel together with per-image filter names, effect settings and
 * source paths. It answers per-index queries against these parallel lists. Each query checks the
 * index only against its own list and returns an empty string or null when the index is past the
 * end, so the lists may differ in length. Aggregate methods over uploadImageList count tags, count
 * distinct tagged users, and serialize the tags grouped by image id to JSON.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import com.brimetia.live.liveshow.ui.publisher.model.FrameTypeEnum
import com.brimetia.live.liveshow.ui.publisher.model.NvsImageSpecialEffectModel
import com.google.gson.Gson
import quavarix.android.framework.extension.ImageAttributeModel
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getPhotoExifInfo
import java.io.Serializable
import java.util.Locale

data class ImageContentModel(
        //上传的图片
        var uploadImageList: List<UploadImageModel>,
        //image frame type
        var frameType: FrameTypeEnum? = null,
        //image filiter list
        var filters: MutableList<String> = arrayListOf(),
        //image modifyInfo for beauty & bright etc
        var specialEffectModelList: MutableList<NvsImageSpecialEffectModel> = arrayListOf(),
        //Original image path list
        var originImagePaths: MutableList<String> = arrayListOf()

) : MediaContentModel(), Serializable {

    //自动把后缀转大写
    fun getFileFormatOfIndex(index: Int): String {
        // An index past originImagePaths yields an empty string, and when getExtensionName returns
        // null the result is JPG; for example, a path ending in .png gives PNG.
        return if (index < originImagePaths.size) {
            originImagePaths[index].getExtensionName()?.toUpperCase(Locale.getDefault()) ?: "JPG"
        } else {
            ""
        }
    }

    fun getFileSizeOfIndex(index: Int): ImageAttributeModel? {
        // Indexes past originImagePaths return null without reading any file attributes.
        return if (index < originImagePaths.size) {
            originImagePaths[index].getImageAttributes()
        } else {
            null
        }
    }

    fun getFileExifInfoOfIndex(index: Int): Array<Double?>? {
        return if (index < originImagePaths.size) {
            originImagePaths[index].getPhotoExifInfo()
        } else {
            null
        }
    }

    fun getFilterNameOfIndex(index: Int): String? {
        return if (index < filters.size)
            filters[index]
        else null
    }

    fun isBeautyModifyOfIndex(index: Int): Boolean? {
        return if (index < specialEffectModelList.size) {
            // Null means there is no effect model at this index, which is different from false.
            // The bright, contrast, sharpen and general edit checks below give the same three-way
            // result.
            specialEffectModelList[index].beauty.checkBeautyIsNotInitValue()
        } else null
    }

    fun isBrightModifyOfIndex(index: Int): Boolean? {
        return if (index < specialEffectModelList.size)
            specialEffectModelList[index].checkBrightnessIsEdited()
        else null
    }

    fun isContrastModifyOfIndex(index: Int): Boolean? {
        return if (index < specialEffectModelList.size)
            specialEffectModelList[index].checkContrastIsEdited()
        else null
    }

    fun isSharpenModifyOfIndex(index: Int): Boolean? {
        return if (index < specialEffectModelList.size)
            specialEffectModelList[index].checkSharpenIsEdited()
        else null
    }

    fun imageEffectIsEditedOfIndex(index: Int): Boolean? {
        return if (index < specialEffectModelList.size)
            specialEffectModelList[index].imageEffectIsEdited()
        else null
    }

    /**
     * Each image's userTagCount is added to the total, so a user tagged on two images is counted
     * twice, unlike in getUserCountAfterRemoveDuplicates.
     */
    fun getAllImageUserTagCount(): Int {
        var tagCount = 0
        for (model in uploadImageList) {
            tagCount += model.userTagCount
        }
        return tagCount
    }

    fun getUserCountAfterRemoveDuplicates(): Int {
        var userList = arrayListOf<String>()
        for (model in uploadImageList) {
            userList.addAll(model.getAllTagUserIdList())
        }
        // distinct keeps the first occurrence of each id, so the ids [a, b, a] give 2.
        return userList.distinct().size
    }

    fun getTagMapJson(): String {
        // The linked map keeps the images' list order in the JSON. Images with no imageId or no
        // tags are skipped, and if none remain the result is an empty JSON object.
        val tagMap = linkedMapOf<String, List<FeedTagModel>>()
        for (uploadModel in uploadImageList) {
            uploadModel.image?.imageId?.let { imageId ->
                if (uploadModel.getFeedTagModelList().isNotEmpty()) {
                    tagMap[imageId] = uploadModel.getFeedTagModelList()
                }
            }
        }
        return Gson().toJson(tagMap)
    }
}
