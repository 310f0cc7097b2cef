package com.brimetia.live.liveshow.data.match.result

import com.brimetia.live.liveshow.data.match.model.NearbyHideUserViewModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel

/**
 * One page of nearby users. insufficient and vipRequired replace the list with a prompt
 * (message); hideViewList holds the blurred users a non-VIP may not see, findCount how many were
 * found in all.
 */
data class NearbyResult(
        val list: List<NearbyUserModel> = ArrayList(),
        val sameCityList: List<List<NearbyUserModel>>?,
        val hideViewList: List<NearbyHideUserViewModel>?,
        val nextCursorId: String?,
        val insufficient: Boolean = false,
        val vipRequired: Boolean = false,
        val message: String?,
        val findCount: Int = 0
)
