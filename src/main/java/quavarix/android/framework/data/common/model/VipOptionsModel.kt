/*
 * Wraps a non-null list of VIP purchase price entries.
 */
package quavarix.android.framework.data.common.model

data class VipOptionsModel(
    val vipOptions: List<VipPurchasePriceModel>
) {
}
