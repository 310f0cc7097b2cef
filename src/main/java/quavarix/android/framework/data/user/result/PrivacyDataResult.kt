package quavarix.android.framework.data.user.result

/**
 * The version of the privacy policy the user agreed to.
 */
data class PrivacyDataResult(val version: String?)
