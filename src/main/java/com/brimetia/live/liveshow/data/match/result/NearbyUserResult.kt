/*
 * Pairs one nearby user's profile with card description models, postAvatars, which default to an
 * empty list.
 */
package com.brimetia.live.liveshow.data.match.result

import com.brimetia.live.liveshow.data.match.model.MatchCardDescriptionModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserProfileModel

data class NearbyUserResult(
        val user: NearbyUserProfileModel,
        val postAvatars: List<MatchCardDescriptionModel> = ArrayList(),
)
