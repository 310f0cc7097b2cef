/*
 * Declares one property: a read-only string-keyed map that allows null values.
 */
package quavarix.android.framework.data.user.result

interface BaseRecommendContext {
    val context: Map<String, Any?>
}
