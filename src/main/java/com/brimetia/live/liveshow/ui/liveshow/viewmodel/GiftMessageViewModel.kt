/*
 * Pairs a gift with its sender, which may be null, and a description that defaults to empty.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.data.user.model.UserModel

data class GiftMessageViewModel(var sender: UserModel?,
                                val giftModel: GiftModel,
                                val desc: String? = "") : MessageViewModel
