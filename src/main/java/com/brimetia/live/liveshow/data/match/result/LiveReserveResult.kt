package com.brimetia.live.liveshow.data.match.result

import quavarix.android.framework.data.user.model.UserModel

/**
 * The host's reservation of a live show, with the user whose share link and texts the pre-share
 * of the show uses.
 */
data class LiveReserveResult(
        val user: UserModel
)
