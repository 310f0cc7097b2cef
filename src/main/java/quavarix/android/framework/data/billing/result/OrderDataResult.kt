package quavarix.android.framework.data.billing.result

import quavarix.android.framework.data.billing.model.OrderModel

/**
 * 支付宝,微信下单返回Result
 *
 * @param order Order
 * @param balance 当前余额
 */
data class OrderDataResult(
        val order: OrderModel,
        val balance: Long)
