/*
 * Immutable pair of a user id string and an unchecked integer price.
 */
package com.brimetia.live.liveshow.ui.liveshow.event

data class PayToAlohaEvent(
    val userId: String,
    val price: Int
)
