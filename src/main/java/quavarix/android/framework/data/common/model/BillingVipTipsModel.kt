/*
 * Holds VIP billing tip text with a string-keyed map of links.
 */
package quavarix.android.framework.data.common.model

data class BillingVipTipsModel(
        val content: String,
        val linkDict: Map<String, String>
)
