package quavarix.android.framework.data.billing.model

import java.io.Serializable

import quavarix.android.framework.data.user.model.UserModel

/**
 * API订单model
 */
data class OrderModel(
        val itemId: String,
        val user: UserModel,
        val status: String,
        val createTime: Long,
        val purchaseItem: GoodsModel,
        val receiptType: String) : Serializable
