/*
 * Bundles a gift with its optional sender, item id and rush fields; every property is var, so it
 * can change in place.
 */
package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.data.user.model.UserModel

/**
 * desc defaults to an empty string but may still be null.
 */
data class LiveShowGiftModel(
    var sender: UserModel?,
    var gift: GiftModel,
    var itemId: String,
    var rush: Boolean,
    var rushId: String,
    var rushCounter: Int,
    var desc: String? = ""
)
