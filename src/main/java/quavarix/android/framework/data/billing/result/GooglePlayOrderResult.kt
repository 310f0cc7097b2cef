package quavarix.android.framework.data.billing.result

/**
 * GooglePlay下单Result
 */
data class GooglePlayOrderResult(
        val orderId: String)
