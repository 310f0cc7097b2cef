/*
 * Shows a web page in a WebFragment. The companion starter puts the URL and style model into the
 * Intent, starts the activity and applies a transition chosen by style. onCreate reads both back,
 * falling back to a default model, and places the fragment with the close-icon choice. The
 * fragment reports back through the listener methods, which bind its web view and URL router to
 * this activity's lifecycle and watchers.
 */
package quavarix.android.framework.ui.web.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import quavarix.android.framework.FrameworkBaseActivity
import quavarix.android.framework.R
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel
import quavarix.android.framework.ui.web.fragment.WebFragment
import quavarix.android.framework.ui.web.model.WebConfigViewModel
import quavarix.android.framework.view.web.AppWebView

class WebActivity : FrameworkBaseActivity(), WebFragment.WebFragmentListener {

    companion object {

        private const val UrlKey = "UrlKey"
        /**
         * Set back to true on every resume of this activity.
         */
        var isCanOpen: Boolean = true

        fun starter(context: Context?, url: String?, webStyleViewModel: WebStyleViewModel) {
            if (null != context && null != url) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(UrlKey, url)
                intent.putModel(webStyleViewModel)
                // Without a close icon, single-top reuses an instance already on top rather than
                // stacking a second one.
                if (!webStyleViewModel.isShowCloseIcon) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                context.startActivity(intent)
                // Only BottomToTopStyle passes its own enter and exit animations; every other
                // style calls applyTransition with just the context.
                when (webStyleViewModel.webStyle) {
                    WebStyleEnum.BottomToTopStyle -> {
                        applyTransition(context, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
                    }
                    WebStyleEnum.RightToLeftStyle -> {
                        applyTransition(context)
                    }
                    else -> {
                        applyTransition(context)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // A missing model falls back to the defaults: right-to-left with the close icon shown.
        val model = intent.getModel(WebStyleViewModel::class.java) ?: WebStyleViewModel()
        val fragment = WebFragment.newInstance(
            intent.getStringExtra(UrlKey),
            this,
            WebConfigViewModel(isShowCloseIcon = model.isShowCloseIcon)
        )
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainerLayout, fragment).commit()

        // Only bottom-to-top screens register a pending transition here, with the top-to-bottom
        // animation as its second argument.
        if (model.webStyle == WebStyleEnum.BottomToTopStyle) {
            setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
        }
    }

    override fun onResume() {
        super.onResume()
        isCanOpen = true
    }

    override fun appWebViewOnCreate(appWebView: AppWebView) {
        appWebView.bind(lifecycle, activityResultWatcher, backPressWatcher)
    }

    override fun urlRouterOnCreate(urlRouter: UrlRouter?) {
        urlRouter?.bind(lifecycle, activityResultWatcher)

    }

    fun closeWebView() {
        finish()
    }

}
