package quavarix.android.framework.util

object UrlUtils {

    /**
     * Joins the two parts with exactly one slash between them: ("a/", "/b") gives "a/b".
     */
    fun appendPath(url: String?, path: String?): String {
        if (url.isNullOrEmpty()) return path ?: ""
        if (path.isNullOrEmpty()) return url
        return url.trimEnd('/') + "/" + path.trimStart('/')
    }
}
