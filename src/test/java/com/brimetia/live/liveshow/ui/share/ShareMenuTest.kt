package com.brimetia.live.liveshow.ui.share

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.share.view.ShareOpenBrowserTextView
import com.brimetia.live.liveshow.ui.share.view.ShareQQTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatTextView
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.ui.web.JobSupport
import quavarix.android.framework.ui.web.activity.WebActivity
import stubserver.StandInRule

/** A web page's share menu: where each target leaves the user when its app isn't on the device. */
@RunWith(RobolectricTestRunner::class)
class ShareMenuTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Closes the opened screens after the test.
     */
    @After
    fun closeScreens() = JobSupport.closeScreens()

    /** The page asks for its share menu (quavarix://webview/share) and the user taps a target in it; true while the menu is still up. */
    private fun WebActivity.shareTo(target: Class<*>): Boolean {
        // Runs the menu link through the page's WebView. shareParams reads webView.url at this
        // moment, so it carries the page that is currently loaded.
        JobSupport.tapLink(webView, "quavarix://webview/share?params=$shareParams")
        // !! fails the test if the menu fragment never appears within the wait.
        val menu = JobSupport.waitFor { supportFragmentManager.findFragmentByTag(ShareMenuFragment::class.java.simpleName) as ShareMenuFragment? }!!
        // Items of the first row come before those of the second, so first() prefers a match in
        // the upper row.
        val items = listOf(R.id.firstLineMenuLayout, R.id.secondLineMenuLayout).map { menu.requireView().findViewById<LinearLayout>(it) }
            .flatMap { line -> (0 until line.childCount).map { line.getChildAt(it) } }
        items.first { target.isInstance(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // false means the tap closed the menu.
        return supportFragmentManager.findFragmentByTag(ShareMenuFragment::class.java.simpleName) != null
    }

    private val WebActivity.webView get() = findViewById<WebView>(quavarix.android.framework.R.id.appWebView)

    /** What the page shares, as it puts it in its links. */
    private val WebActivity.shareParams: String
        get() = URLEncoder.encode(Base64.encodeToString("""{"url":"${webView.url}","title":"Event","description":"Come along"}""".toByteArray(),
            Base64.NO_WRAP or Base64.NO_PADDING), "utf-8")

    @Test
    fun weChatAndWeiboArentInstalledQqReportsItAndTheBrowserTakesTheLink() {
        JobSupport.signUp(standIn, "13900000031", "Sam")
        // The query part is kept so the browser step can check that the exact URL, from=app
        // included, is handed on.
        val url = "${standIn.server.baseUrl}/page/Event?from=app"
        val page = JobSupport.openPage(url)

        // WeChat's SDK finds no WeChat app: nothing is handed on, the menu closes
        assertEquals(false, page.shareTo(ShareWeChatTextView::class.java))
        // The WeChat path leaves no other sign, so its failure is checked through the log text.
        assertTrue(ShadowLog.getLogs().any { it.msg?.contains("sendReq failed") == true })
        // Nothing was started, so no other screen took the share.
        assertNull(shadowOf(page).nextStartedActivity)

        // the page may also share straight to one platform
        JobSupport.tapLink(page.webView, "quavarix://webview/shareToPlatform?platform=Weibo&params=${page.shareParams}")
        // Assumes a toast was shown; if none exists, getLatestToast gives null and the test fails
        // here.
        val toast = ShadowToast.getLatestToast().view.findViewById<TextView>(quavarix.android.framework.R.id.contentTextView).text
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_install_weibo_client), toast)

        page.shareTo(ShareQQTextView::class.java)
        // Polls the SensorsDataAPI log for the newest "track ShareSuccess" entry, since the QQ
        // answer arrives after the tap. !! fails the test if none appears.
        val result = JobSupport.waitFor { ShadowLog.getLogsForTag("SensorsDataAPI").lastOrNull { it.msg.startsWith("track ShareSuccess") } }!!.msg
        // The log message is also the assertion message, so a failure shows what was actually
        // tracked.
        assertTrue(result, result.contains("\"is_success\":false") && result.contains("QQ_ERROR_-6"))

        page.shareTo(ShareOpenBrowserTextView::class.java)
        // The browser item is expected to start an activity from the page, unlike the WeChat case.
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse(url), browser.data)
    }
}
