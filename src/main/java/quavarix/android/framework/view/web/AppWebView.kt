package quavarix.android.framework.view.web

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import quavarix.android.framework.ActivityResultObserver
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.view.listener.BackPressedObserver
import quavarix.android.framework.view.listener.BackPressedWatcher

/**
 * The app's web view. Links with the quavarix scheme, typed or followed, go to the UrlRouter and
 * are never loaded; other links load here. Each page start hands its URL to the title bar
 * listener.
 */
class AppWebView : WebView {

    interface WebTitleBarConfigListener {
        fun configWebTitleBar(url: String?)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var urlRouter: UrlRouter? = null
    private var titleBarConfigListener: WebTitleBarConfigListener? = null
    private val chromeClient: AppWebChromeClient? = activityOf(context)?.let { AppWebChromeClient(it) }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = routeUrl(url)

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                routeUrl(request?.url?.toString())

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                titleBarConfigListener?.configWebTitleBar(url)
            }
        }
        chromeClient?.let {
            webChromeClient = it
            it.bindDownloadListener(this)
        }
    }

    /**
     * True when the url has the quavarix scheme: it goes to the router, with the current page as
     * its source, and the web view does not load it.
     */
    private fun routeUrl(url: String?): Boolean {
        if (Uri.parse(url ?: return false).scheme != "quavarix") return false
        urlRouter?.routeUrl(url, this.url)
        return true
    }

    fun setUrlRouter(urlRouter: UrlRouter) {
        this.urlRouter = urlRouter
    }

    fun setWebTitleBarConfigListener(listener: WebTitleBarConfigListener?) {
        titleBarConfigListener = listener
    }

    fun setLoadProgressListener(listener: AppWebChromeClient.LoadProgressListener?) {
        chromeClient?.listener = listener
    }

    /**
     * A null url loads nothing.
     */
    fun loadWebUrl(url: String?) {
        if (url != null && !routeUrl(url)) {
            loadUrl(url)
        }
    }

    /**
     * Pauses and resumes with the lifecycle and is destroyed with it.
     */
    fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> {}
            }
        })
    }

    /**
     * Besides the lifecycle, takes the activity's results for file picks, and its back presses to
     * go back a page while there is one.
     */
    fun bind(lifecycle: Lifecycle, resultWatcher: ActivityResultWatcher, backPressedWatcher: BackPressedWatcher) {
        bindLifecycle(lifecycle)
        resultWatcher.addObserver(object : ActivityResultObserver {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                chromeClient?.handleFileChooserResult(requestCode, data)
            }
        })
        backPressedWatcher.addObserver(object : BackPressedObserver {
            override fun onBackPress(): Boolean {
                if (!canGoBack()) return false
                goBack()
                return true
            }
        })
    }

    private companion object {
        fun activityOf(context: Context?): Activity? = when (context) {
            is Activity -> context
            is ContextWrapper -> activityOf(context.baseContext)
            else -> null
        }
    }
}
