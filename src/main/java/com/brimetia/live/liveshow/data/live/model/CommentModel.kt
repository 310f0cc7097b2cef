package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserModel
import java.io.Serializable

/**
 * A comment in a live show; barrage comments fly across the video instead of joining the list.
 * The colours are "#RRGGBB" strings and may be absent.
 */
data class CommentModel(
        val id: String,
        val itemId: String,
        val user: UserModel,
        val message: String?,
        val image: ImageModel?,
        val nameColor: String?,
        val commentColor: String?,
        val backgroundColor: String?,
        val barrage: Boolean,
        val reportData: String?
) : Serializable
