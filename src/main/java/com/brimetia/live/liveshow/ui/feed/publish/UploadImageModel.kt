/*
 * Holds one picture to publish: its local path, its optional uploaded image and the user tags
 * placed on it, with helpers that turn those tags into feed tag models or a list of tagged user
 * IDs.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserTagModel

data class UploadImageModel(
    var image: ImageModel? = null,
    val localPath: String?,
    var userTagModelList: List<UserTagModel>? = null,
    var hasFace: Boolean? = null
) : Serializable {

    val userTagCount: Int
        get() =  userTagModelList?.size ?: 0

    /** convert user tag model list to feed tag model list */
    fun getFeedTagModelList(): List<FeedTagModel> {
        val retVal = ArrayList<FeedTagModel>()
        // A null tag list gives an empty list, never null; tags with a null user ID are still
        // converted here.
        userTagModelList?.forEach {
            retVal.add(
                FeedTagModel(
                    anchorX = it.tagAnchorX.toFloat(),
                    anchorY = it.tagAnchorY.toFloat(),
                    centerX = it.tagCenterX.toFloat(),
                    centerY = it.tagCenterY.toFloat(),
                    userId = it.tagUserId
                )
            )
        }

        return retVal
    }

    fun getAllTagUserIdList():List<String>{
        val retVal = ArrayList<String>()
        userTagModelList?.forEach{
            val tagUserId = it.tagUserId
            // Tags without a user ID are skipped, so this list can be shorter than userTagCount.
            tagUserId?.let{
                retVal.add(it)
            }
        }

        return retVal
    }

}
