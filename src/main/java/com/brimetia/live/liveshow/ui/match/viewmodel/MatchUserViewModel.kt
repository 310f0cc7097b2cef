/*
 * Pairs a recommended match user with a mutable avatar index that chooses which avatarProfile
 * entry supplies the video and its cover image.
 */
package com.brimetia.live.liveshow.ui.match.viewmodel

import com.brimetia.live.liveshow.data.match.result.MatchRecommendModel
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel

data class MatchUserViewModel(
    val recommendModel: MatchRecommendModel,
    var avatarPosition: Int = 0,
) {
    /**
     * getOrNull returns null for a negative or too-large avatarPosition instead of throwing.
     */
    fun getVideoByPosition(): VideoModel? {
        return recommendModel.user.avatarProfile.getOrNull(avatarPosition)?.avatarVideo
    }

    fun getVideoCoverByPosition(): ImageModel? {
        return recommendModel.user.avatarProfile.getOrNull(avatarPosition)?.avatarImage
    }
}
