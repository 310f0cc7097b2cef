/*
 * Wraps a single nullable gift model that has no default value.
 */
package com.brimetia.live.liveshow.data.live.result

import quavarix.android.framework.data.billing.model.GiftModel

data class LiveLotteryResult(
        val gift: GiftModel?
)
