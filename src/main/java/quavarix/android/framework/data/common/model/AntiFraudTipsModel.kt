/*
 * Holds anti-fraud tip text with a string-keyed map of links.
 */
package quavarix.android.framework.data.common.model

data class AntiFraudTipsModel(
        val content: String,
        val linkDict: Map<String, String>
)
