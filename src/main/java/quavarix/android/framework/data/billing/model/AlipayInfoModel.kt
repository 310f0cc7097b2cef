/*
 * Pairs an order id with its payment info string.
 */
package quavarix.android.framework.data.billing.model

data class AlipayInfoModel(
        val orderId: String,
        val payInfo: String
)
