/*
 * Bridges a WebView's chrome events to the hosting Activity. Titles and progress go to an optional
 * LoadProgressListener; without one, progress drives the AlertLayout overlay on the activity
 * window. File chooser requests launch a pick intent, and the Activity must pass the result back
 * through handleFileChooserResult.
 */
package quavarix.android.framework.view.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import quavarix.android.framework.view.AlertLayout

class AppWebChromeClient(private val activity: Activity, loadProgressListener: LoadProgressListener? = null) :
    WebChromeClient() {

    /**
     * Can be swapped after construction; onProgressChanged reads it on every update.
     */
    var listener: LoadProgressListener? = loadProgressListener

    interface LoadProgressListener {
        fun onProgress(view: WebView?, progress: Int, show: Boolean)

        fun onReceivedTitle(title: String)

    }

    fun bindDownloadListener(webView: WebView) {
        // Any download is handed to an app that can view the URL; if none exists it is only
        // logged.
        webView.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.w("AppWebChromeClient", "No activity can open download: $url", e)
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)

        if (title == null) {
            return
        }

        // Forwards only non-empty titles that differ from the page's current URL.
        if (title.isNotEmpty() && title != view?.url) {
            listener?.onReceivedTitle(title)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (listener == null) {
            //没有监听器时使用默认的提示层显示加载状态
            AlertLayout.obtain(this.activity.window).show()
            // The overlay is shown on every update and dismissed once progress passes 80, so at 90
            // it is shown and dismissed in the same call.
            if (newProgress > 80) {
                AlertLayout.dismiss(this.activity.window)
            }
        } else {
            listener?.onProgress(view, newProgress, true)
        }
    }

    fun hideAlert() {
        AlertLayout.dismiss(this.activity.window)
    }


    private var singleFileCallback: ValueCallback<Uri>? = null
    private var multiFileCallback: ValueCallback<Array<Uri>>? = null
    private val requestCode = 2

    // For Android  >= 5.0
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.d("AppWebChromeClient", "5.0+  fileChooserParams:$fileChooserParams")
        // Held until handleFileChooserResult answers it; returning true tells the WebView the
        // chooser is handled here.
        multiFileCallback = filePathCallback
        val i = Intent(Intent.ACTION_PICK)
        i.type = "*/*"
        activity.startActivityForResult(i, requestCode)
        return true
    }

    fun handleFileChooserResult(requestCode: Int, intent: Intent?) {
        if (requestCode == this.requestCode) {
            singleFileCallback?.onReceiveValue(intent?.data)
            singleFileCallback = null

            // With no picked URI an empty array is delivered, so the pending request still
            // completes; both callbacks are then cleared so each is answered once.
            if (intent != null && intent.data != null) {
                multiFileCallback?.onReceiveValue(arrayOf(intent.data!!))
            } else {
                multiFileCallback?.onReceiveValue(arrayOf())
            }
            multiFileCallback = null
        }
    }
}
