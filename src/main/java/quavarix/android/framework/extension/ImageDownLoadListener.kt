/*
 * Callback pair that reports a download's result path or an error message.
 */
package quavarix.android.framework.extension

interface ImageDownLoadListener {
    fun succeed(path: String?)

    fun error(message: String?)
}
