package quavarix.android.framework.data.billing.model

/**
 * 微信预下单返回Model
 */
data class WeiXinPurchaseModel(
        var prepayId: String,
        var nonceStr: String,
        var orderId: String,
        var timestamp: String,
        var sign: String)
