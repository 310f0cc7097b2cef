package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.MiniProfilePopularFeed
import com.brimetia.live.liveshow.data.live.model.MiniProfileUserTag
import com.brimetia.live.liveshow.ui.liveshow.action.Action
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserModel

/**
 * A user's mini profile in a live show: the user, the menu actions offered on them (read through
 * ProfileActionJsonDeserializer), popular posts, two rows of tags and the card's background images.
 */
data class UserProfileInfoResult(
        val user: UserModel?,
        val actionList: List<Action>?,
        val popularFeedList: List<MiniProfilePopularFeed>,
        val firstTagList: List<MiniProfileUserTag>?,
        val secondTagList: List<MiniProfileUserTag>?,
        val avatarBackgroundImage: ImageModel?,
        val backgroundImage: ImageModel?
)
