package quavarix.android.framework.data.common.model

/**
 * A new privacy policy to agree to; linkDict maps words of content to the pages they link to.
 */
data class PrivacyUpgradeModel(
    val version: String,
    val content: String,
    val linkDict: Map<String, String>
)
