/*
 * starter opens the activity with the url in its intent and plays the slide-up animation. onCreate
 * places a WebFragment without a title bar into the container and sets the slide-down animation
 * used on close. The fragment then calls back through WebFragmentListener. There the web view is
 * made transparent and bound, together with the router, to this activity's lifecycle and its
 * result and back-press watchers.
 */
package quavarix.android.framework.ui.web.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import quavarix.android.framework.FrameworkBaseActivity
import quavarix.android.framework.R
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.fragment.WebFragment
import quavarix.android.framework.ui.web.model.WebConfigViewModel
import quavarix.android.framework.view.web.AppWebView

/**
 * A web page shown as a card over the screen below it: no title bar, a transparent window and web
 * view, so the page draws the card itself. It slides up on open and down on close.
 */
class CardWebActivity : FrameworkBaseActivity(), WebFragment.WebFragmentListener {

    companion object {
        private const val UrlKey = "UrlKey"

        fun starter(context: Context?, url: String?) {
            // A null context or a null url opens nothing.
            if (null != context && null != url) {
                context.startActivity(Intent(context, CardWebActivity::class.java).putExtra(UrlKey, url))
                applyTransition(context, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The container is made transparent as well, or it would hide the screen below around the
        // card.
        findViewById<View>(R.id.fragmentContainerLayout).setBackgroundColor(Color.TRANSPARENT)
        val fragment = WebFragment.newInstance(intent.getStringExtra(UrlKey), this, WebConfigViewModel(showTitleBar = false))
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainerLayout, fragment).commit()
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    override fun appWebViewOnCreate(appWebView: AppWebView) {
        appWebView.setBackgroundColor(Color.TRANSPARENT)
        appWebView.bind(lifecycle, activityResultWatcher, backPressWatcher)
    }

    override fun urlRouterOnCreate(urlRouter: UrlRouter?) {
        // The router may be null, in which case nothing is bound.
        urlRouter?.bind(lifecycle, activityResultWatcher)
    }

    fun closeWebView() {
        finish()
    }
}
