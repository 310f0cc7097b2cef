package quavarix.android.framework.ui.web

import android.net.Uri
import android.util.Base64

/**
 * Every field is nullable, so users must handle any of them missing.
 */
data class WebShareConfig(val url: String?, val title: String?, val description: String?, val thumbUrl: String?) {
    companion object {
        /**
         * The JSON of a share config that a web page puts Base64-encoded, without padding, in a
         * link's "params" value. A missing or undecodable value, or one that decodes to an empty
         * string, gives null.
         */
        fun paramsJson(uri: Uri): String? {
            val configBase = uri.getQueryParameter("params") ?: return null
            val configJson = try {
                String(Base64.decode(configBase, Base64.NO_PADDING))
            } catch (e: IllegalArgumentException) {
                return null
            }
            return configJson.ifEmpty { null }
        }
    }
}
