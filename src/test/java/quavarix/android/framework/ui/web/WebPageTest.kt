package quavarix.android.framework.ui.web

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.R
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.activity.WebActivity
import quavarix.android.framework.view.web.AppWebView

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    /**
     * The router is given this class rather than an instance, so each jump is recorded in the
     * shared companion list.
     */
    class RecordingJumper : IUrlJumper {
        override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
            jumped.add(uri.toString())
        }
    }

    companion object {
        val jumped = mutableListOf<String>()
    }

    @Test
    fun thePageLoadsItsUrlAndHandsQuavarixLinksToTheRouter() {
        // Links whose host is webtest now go to RecordingJumper.
        UrlRouter.addJumperTypes(mapOf("webtest" to RecordingJumper::class.java))
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        UrlRouter.openUrl(opener, "https://www.service.example/page")
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        val webView = page.findViewById<AppWebView>(R.id.appWebView)
        assertEquals("https://www.service.example/page", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // true means the client handled the quavarix link itself. false leaves the https page for
        // the web view to load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "quavarix://webtest/buy?id=7"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.service.example/next"))
        // A quavarix link passed to loadWebUrl also goes to the router, so lastLoadedUrl below
        // stays the first page.
        webView.loadWebUrl("quavarix://webtest/close")
        assertEquals(listOf("quavarix://webtest/buy?id=7", "quavarix://webtest/close"), jumped)
        assertEquals("https://www.service.example/page", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aPageWhoseBackgroundColorLacksTheHashKeepsItsTitleBarAndTakesItsTitleColor() {
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        UrlRouter.openUrl(opener, "https://www.service.example/page")
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        val webView = page.findViewById<AppWebView>(R.id.appWebView)
        // bgColor has no leading #, while fgColor's %23 decodes to #, giving #ff0000, which equals
        // Color.RED (0xFFFF0000).
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://www.service.example/next?bgColor=ffffff&fgColor=%23ff0000", null)
        val title = page.findViewById<View>(R.id.webTitleBarLayout).findViewById<TextView>(R.id.titleTextView)
        assertEquals(Color.RED, title.currentTextColor)
    }
}
