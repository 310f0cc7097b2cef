package com.brimetia.live.liveshow.data.match.result

import com.brimetia.live.liveshow.data.match.model.MatchCardDescriptionModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.RecommendContext
import java.io.Serializable

/**
 * One recommended user of the match cards, with the recommendation's context for the logs and the
 * photos (with their venue and description) shown on the card.
 */
data class MatchRecommendModel(
        val user: UserModel,
        val recommendContext: RecommendContext?,
        val postAvatars: List<MatchCardDescriptionModel> = ArrayList()
) : Serializable
