/*
 * Describes one VIP purchase option with its duration, prices and product ids; only isSelected is
 * mutable.
 */
package quavarix.android.framework.data.common.model

/**
 * Because isSelected is a constructor property, changing it also changes equals and hashCode.
 */
data class VipPurchasePriceModel(
    val name: String,
    val id: String,
    val price: Int,
    val month: Int,
    val day: Int,
    val iapId: String,
    val googlePayId: String,
    val allowanceDay: Int,
    val perMonthPrice: String,
    val originPrice: Int,
    var isSelected: Boolean = false
) {
}
