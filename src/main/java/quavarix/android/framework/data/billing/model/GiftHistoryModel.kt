/*
 * Records one gift, how many were sent, and the sending user.
 */
package quavarix.android.framework.data.billing.model

import quavarix.android.framework.data.user.model.UserModel

data class GiftHistoryModel(
        val gift: GiftModel,
        val count: Int,
        val sender: UserModel
)
