/*
 * Hosts an AppWebView in a fragment and loads the URL given to newInstance, styling the title bar
 * from a WebConfigViewModel in the arguments and from URL query parameters. onViewCreated wires
 * everything: it hands the web view and router to a WebFragmentListener or binds the view to the
 * lifecycle, then installs a progress listener. When offline, that listener hides the page and
 * starts a countdown that either reloads once a network returns or shows a tappable error layout.
 * isContinueTag is shared by that listener, the error-layout click and onResume, so only one
 * countdown runs and a paused countdown ends in a reload.
 */
package quavarix.android.framework.ui.web.fragment

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.android.synthetic.main.fragment_web.*
import quavarix.android.framework.R
import quavarix.android.framework.extension.DrawableExtension
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.networkState
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.WebShareConfig
import quavarix.android.framework.ui.web.model.WebConfigViewModel
import quavarix.android.framework.util.CountDownTimerUtils
import quavarix.android.framework.view.listener.ScreenShotListenerManager
import quavarix.android.framework.view.web.AppWebChromeClient
import quavarix.android.framework.view.web.AppWebView

class WebFragment : Fragment(), AppWebView.WebTitleBarConfigListener {

    /**
     * Set only in newInstance and never stored in the arguments, so a fragment the system
     * recreates has a null listener and takes the bindLifecycle path.
     */
    private var listener: WebFragmentListener? = null
    /**
     * Read once in onViewCreated, so it must be assigned before the view is created; null keeps
     * the web view's default layer type.
     */
    var renderLayerType: Int? = null

    /**
     * Resolved on first access from the arguments; null when newInstance received a null url,
     * which still reaches loadWebUrl unchanged.
     */
    private val webUrl by lazy {
        arguments?.getString(URL_BUNDLE_KEY)
    }
    val countDownTimerUtils = CountDownTimerUtils()
    var title: String? = null
    private var urlRouter: UrlRouter? = null
    private var screenShotListenerManager: ScreenShotListenerManager? = null
    /**
     * True while an offline countdown is running or was interrupted by onPause; cleared by a
     * reload from the tick callback, the error-layout tap or onResume.
     */
    private var isContinueTag = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built here rather than in onViewCreated so the router already exists when it is handed
        // to the listener and the web view.
        @Suppress("LeakingThis")
        urlRouter = UrlRouter(context)
    }

    companion object {
        private const val URL_BUNDLE_KEY = "URL_BUNDLE_KEY"
        private const val SHOW_SHARE_BUTTON = "showAlohaShareButton"
        /**
         * lateinit: if init was never called, the first screenshot callback throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sensorReportAction: (String?, Boolean) -> Unit
        fun newInstance(
            url: String?,
            listener: WebFragmentListener? = null,
            webConfigViewModel: WebConfigViewModel
        ): WebFragment {
            return WebFragment().apply {
                val bundle = Bundle()
                bundle.putString(URL_BUNDLE_KEY, url)
                // onViewCreated reads this back with getModel and falls back to a default
                // WebConfigViewModel when it is absent.
                bundle.putModel(webConfigViewModel)
                arguments = bundle
                this.listener = listener
            }
        }

        fun init(reportAction: (String?, Boolean) -> Unit) {
            sensorReportAction = reportAction
        }
    }

    var webFragmentCloseListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_web, container, false)

    override fun onStart() {
        super.onStart()
        screenShotListenerManager?.startListen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webConfigViewModel: WebConfigViewModel =
            arguments?.getModel(WebConfigViewModel::class.java) ?: WebConfigViewModel()
        webTitleBarLayout.setLeftOptionImageVisible(webConfigViewModel.isShowCloseIcon)
        setScreenShot()

        // apply returns the non-null listener, so bindLifecycle runs only when no listener was
        // supplied.
        listener?.apply {
            listener?.appWebViewOnCreate(appWebView)
            listener?.urlRouterOnCreate(urlRouter)
        } ?: appWebView.bindLifecycle(lifecycle)


        webTitleBarLayout.visibility =
            if (webConfigViewModel.showTitleBar) View.VISIBLE else View.GONE
        appWebView.setWebTitleBarConfigListener(this)
        urlRouter?.let {
            appWebView.setUrlRouter(it)
        }
        renderLayerType?.apply {
            appWebView.setLayerType(this, null)
        }
        appWebView.setLoadProgressListener(object : AppWebChromeClient.LoadProgressListener {


            override fun onProgress(webView: WebView?, progress: Int, show: Boolean) {
                progressBar?.apply {


                    // A zero progress returns before onProgress and the network check, so it
                    // neither shows the bar nor starts a countdown.
                    if (visibility != View.VISIBLE && progress != 0) {
                        this.visibility = View.VISIBLE
                    }
                    if (progress == 0) {
                        return
                    }

                    // The completion block reveals the web view again (the offline and error paths
                    // hide it) and resets the bar.
                    this.onProgress(progress) {
                        webView?.apply {
                            visibility = View.VISIBLE
                        }
                        progressBar?.initProgressBar()
                    }
                    if (this@WebFragment.context?.networkState() == NetworkStateConstants.DISCONNECT) {
                        // The first offline progress callback starts a single countdown. Later
                        // ones return here until the network is back or the error layout is tapped.
                        if (isContinueTag) return
                        isContinueTag = true
                        webView?.visibility = View.GONE
                        // Offline: show the error page when the countdown ends, reload as soon as a network is back
                        countDownTimerUtils.startCountDown(40, 1, {
                            progressBar.initProgressBar()
                            netErrorLayout.visibility = View.VISIBLE
                            // The tap clears the flag and reloads; the page stays invisible until
                            // the progress completion block shows it again.
                            netErrorLayout.onSingleClick {
                                isContinueTag = false
                                loadUrl(webUrl)
                                appWebView.visibility = View.INVISIBLE
                                netErrorLayout.visibility = View.GONE
                            }
                        }) {
                            when (this@WebFragment.context?.networkState()) {
                                NetworkStateConstants.WIFI,
                                NetworkStateConstants.MOBILE -> {
                                    loadUrl(webUrl)
                                    countDownTimerUtils.cancel()
                                    isContinueTag = false
                                }
                                else -> {}
                            }
                        }
                    }
                }

            }

            override fun onReceivedTitle(title: String) {
                webTitleBarLayout?.setTitle(title)
                this@WebFragment.title = title
            }
        })

        loadUrl(webUrl)
        webTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            // A supplied close callback replaces the default of finishing the hosting activity.
            webFragmentCloseListener?.invoke() ?: activity?.finish()
        }

        // The query parameter wins over the config. toBoolean is true only for "true" in any case,
        // so ?showAlohaShareButton=yes gives false rather than the config value.
        val showAlohaShareButton: Boolean = if (!webUrl.isNullOrEmpty()) {
            val uri: Uri = Uri.parse(webUrl)
            uri.getQueryParameter(SHOW_SHARE_BUTTON)?.toBoolean()
                ?: webConfigViewModel.showAlohaShareButton
        } else {
            webConfigViewModel.showAlohaShareButton
        }
        if (webConfigViewModel.showTitleBar && showAlohaShareButton) {
            webTitleBarLayout.setRightOptionImage(R.mipmap.feed_share)
            webTitleBarLayout.setRightOptionEvent {
                if (!webUrl.isNullOrEmpty()) {
                    // title is whatever onReceivedTitle last delivered, so it is null if sharing
                    // is tapped before any title arrives.
                    val webShareConfig = WebShareConfig(webUrl, title, title, null)
                    val json = Gson().toJson(webShareConfig)
                    // Base64 output can contain '+', '/' and, without NO_WRAP, line breaks, so the
                    // result is URL-encoded before it goes into the query string.
                    val param = Base64.encodeToString(json.toByteArray(charset("UTF-8")), Base64.NO_PADDING)

                    UrlRouter.openUrl(
                        context,
                        "quavarix://webview/share?params=${URLEncoder.encode(param, "utf-8")}"
                    )

                }
            }
        }
        if (webConfigViewModel.showTitleBar && !webConfigViewModel.titleBarHasStatusHeight) {
            webTitleBarLayout.hideStatusBarHeight()
        }

    }

    /**
     * Runs from onViewCreated, before onStart calls startListen; if there is no context the
     * manager stays null and no screenshots are reported.
     */
    private fun setScreenShot() {
        context?.let { ctx ->
            screenShotListenerManager = ScreenShotListenerManager.from(ctx)
            screenShotListenerManager?.setOnScreenShotListener(object :
                ScreenShotListenerManager.OnScreenShotListener {

                override fun onShot(imagePath: String, isLongScreen: Boolean) {
                    sensorReportAction.invoke(title, isLongScreen)
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // The countdown is cancelled here; onResume reloads the page if it was running.
        progressBar.initProgressBar()
        // Cancelling leaves isContinueTag set, which onResume uses to reload.
        countDownTimerUtils.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Skipped when the error layout is already showing, because its tap handler performs the
        // reload.
        if (isContinueTag && netErrorLayout.visibility != View.VISIBLE) {
            isContinueTag = false
            loadUrl(webUrl)
        }
    }

    override fun onStop() {
        super.onStop()
        screenShotListenerManager?.stopListen()
    }

    /**
     * Color.parseColor throws IllegalArgumentException for unknown formats; null lets callers
     * ignore bad query values.
     */
    private fun parseColorOrNull(color: String): Int? = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        null
    }

    fun loadUrl(url: String?) {
        // Stopping first keeps a pending load from continuing alongside the new one.
        appWebView.stopLoading()
        appWebView.loadWebUrl(url)
    }


    /**
     * Example: fgColor=%23FF0000 decodes to "#FF0000", which colours the title text red and tints
     * the close icon red; an unparseable fgColor or bgColor leaves that part of the bar unchanged.
     */
    override fun configWebTitleBar(url: String?) {
        url?.apply {
            val uri = Uri.parse(this)
            val fgColor = uri.getQueryParameter("fgColor")
            val bgColor = uri.getQueryParameter("bgColor")
            if (!fgColor.isNullOrEmpty() && parseColorOrNull(fgColor) != null) {
                val parseColor = Color.parseColor(fgColor)
                webTitleBarLayout.setTitleTextColor(
                    parseColor
                )
                context?.let {
                    DrawableExtension.tint(
                        ContextCompat.getDrawable(
                            it,
                            R.mipmap.close_black
                        ), parseColor
                    )?.let { drawable ->
                        webTitleBarLayout.setLeftOptionImageDrawable(drawable)
                    }
                }

            }
            if (!bgColor.isNullOrEmpty()) {
                parseColorOrNull(bgColor)?.let { webTitleBarLayout.setBackGroundColor(it) }
            }
        }
    }

    /**
     * When supplied, onViewCreated calls both methods with the created web view and router instead
     * of binding the view to the fragment lifecycle.
     */
    interface WebFragmentListener {
        fun appWebViewOnCreate(appWebView: AppWebView)
        fun urlRouterOnCreate(urlRouter: UrlRouter?)
    }
}
