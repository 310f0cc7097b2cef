package quavarix.android.framework.ui.web

/**
 * Every field is nullable, so users must handle any of them missing.
 */
data class WebShareConfig(val url: String?, val title: String?, val description: String?, val thumbUrl: String?)
