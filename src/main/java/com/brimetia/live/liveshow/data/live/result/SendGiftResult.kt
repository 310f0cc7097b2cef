package com.brimetia.live.liveshow.data.live.result

/**
 * The sender's coin balance after a gift, and whether the gift button shows its gift-package
 * animation.
 */
data class SendGiftResult(
        val balance: Long?,
        val giftPackageAnimationEnabled: Boolean?
)
