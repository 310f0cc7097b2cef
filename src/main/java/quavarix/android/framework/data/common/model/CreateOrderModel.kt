package quavarix.android.framework.data.common.model

/**
 * A VIP order. Paid through WeChat (receiptType 8) it also carries the WeChat prepay fields that
 * WechatPayHelper.startPay hands to WeChat.
 */
data class CreateOrderModel(
    val orderId: String?,
    val prepayId: String? = null,
    val nonceStr: String? = null,
    val timestamp: String? = null,
    val sign: String? = null
)
