/*
 * Holds an item's ids, amount, price, name and allowance.
 */
package quavarix.android.framework.data.billing.model

/**
 * Only googlePayId can be reassigned after construction.
 */
data class GoodsModel(
        val itemId: String,
        val amount: Int,
        val iapId: String,
        val price: Int,
        val name: String,
        val allowance: Int,
        var googlePayId: String
)
