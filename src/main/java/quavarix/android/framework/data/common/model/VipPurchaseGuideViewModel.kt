/*
 * Holds an image identifier, a name and text content for one VIP purchase guide entry.
 */
package quavarix.android.framework.data.common.model

data class VipPurchaseGuideViewModel(
    val imageId: Int,
    val name: String,
    val content: String
)
