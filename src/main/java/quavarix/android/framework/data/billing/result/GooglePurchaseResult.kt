package quavarix.android.framework.data.billing.result

import quavarix.android.framework.data.billing.model.GooglePurchaseModel

/**
 * GooglePlay提交已支付订单Result
 *
 * @param successList 成功订单list
 * @param balance 当前余额
 */
data class GooglePurchaseResult(
        val successList: List<GooglePurchaseModel>?,
        val balance: Long)
