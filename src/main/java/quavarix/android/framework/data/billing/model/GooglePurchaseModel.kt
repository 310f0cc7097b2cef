/*
 * Holds one purchase record: order and product ids, package, time, state, payload and token.
 */
package quavarix.android.framework.data.billing.model

data class GooglePurchaseModel(
        val orderId: String,
        val packageName: String,
        val productId: String,
        val purchaseTime: Long,
        val purchaseState: Int,
        val developerPayload: String,
        val purchaseToken: String
)
