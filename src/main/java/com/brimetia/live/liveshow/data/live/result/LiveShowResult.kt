package com.brimetia.live.liveshow.data.live.result

import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.data.live.model.LiveActivityModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.data.live.BadgeModel
import quavarix.android.framework.data.live.LivePkIconModel
import java.io.Serializable

/**
 * A live show as it is opened or viewed: the show, the show it is in a PK with, the recent
 * comments to fill the list, the viewer's coin balance, the badges and banners of the room, and
 * the gifts that can be sent in it.
 */
data class LiveShowResult(
        var liveShow: LiveShowModel,
        var pkLiveShow: LiveShowModel?,
        val pkIcon: LivePkIconModel?,
        val recentComments: List<CommentModel>?,
        val balance: Long?,
        val adBadge: BadgeModel?,
        val activity2: LiveActivityModel?,
        val giftPackageAnimationKey: String?,
        val giftList: List<GiftModel>? = null
) : Serializable
