package quavarix.android.framework.ui.web

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.brimetia.live.liveshow.data.login.result.AuthResult
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.util.StringUtil
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import quavarix.android.framework.R
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.activity.WebActivity
import stubserver.StandInRule
import stubserver.StandInServer

/**
 * What the share, web and purchase tests start from: accounts made through the app's own sign-up
 * service, the signed-in state a login leaves, and the screens the app opens next. Robolectric's
 * web view loads nothing, so a test taps a page's link as the web view hands it on.
 */
object JobSupport {

    /** The device's media store (authority "media"): the pictures and videos saved on it, by column, newest last. */
    class Gallery : ContentProvider() {
        val media = mutableListOf<Map<String, Any?>>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            (projection ?: media.flatMap { it.keys }.distinct().toTypedArray()).let { columns ->
                MatrixCursor(columns).apply { media.reversed().forEach { row -> addRow(columns.map { row[it] }) } }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    fun gallery() = Gallery().also { ShadowContentResolver.registerProviderInternal("media", it) }

    /** A new account with a name; signs in as it. */
    fun signUp(standIn: StandInRule, phone: String, name: String): AuthResult {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userRegisterGetCode(phone, "device").map(ResultDataHandler()).blockingFirst()
        val auth = connect.userRegister(phone, StandInServer.smsCode(phone), StringUtil.md5("secret1"), "device")
            .map(ResultDataHandler()).blockingFirst()
        signIn(standIn, auth)
        RemoteStorage.userService().userProfileModify(name).map(ResultDataHandler()).blockingFirst()
        return auth
    }

    /** Signs in as a login does (ticket and local user) and keeps the server's settings, as the main screen does. */
    fun signIn(standIn: StandInRule, auth: AuthResult) {
        standIn.useTicket(auth.t)
        LocalStoreSettings.localUser.set(RemoteStorage.userService().userProfileView(auth.user.userId()).map(ResultDataHandler()).blockingFirst().user)
        LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    fun <T> waitFor(timeoutMs: Long = 5000, find: () -> T?): T? {
        val deadline = System.currentTimeMillis() + timeoutMs
        var found = find()
        while (found == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            found = find()
        }
        return found
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /** A screen created and resumed; closeScreens ends it, so it hears no events of later tests. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    fun closeScreens() {
        screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        screens.clear()
    }

    /** The screen an activity started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = waitFor { shadowOf(from).nextStartedActivity } ?: throw AssertionError("nothing started from $from")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component}, not $type")
        return open(type, intent)
    }

    /** The web page the app opens for a url in a style, as from any screen. */
    fun <T : Activity> openPage(url: String, style: WebStyleViewModel, type: Class<T>): T {
        val opener = open(Activity::class.java)
        UrlRouter.openUrl(opener, url, style)
        return next(opener, type).also { pageLoaded(it.findViewById(R.id.appWebView)) }
    }

    /** What the web view's engine does with a page it loads: fetches it, adds it to its history, hands its title on. */
    fun pageLoaded(webView: WebView) {
        val url = shadowOf(webView).lastLoadedUrl
        val html = URL(url).readText()
        shadowOf(webView).pushEntryToHistory(url)
        Regex("<title>(.*)</title>").find(html)?.let { shadowOf(webView).webChromeClient.onReceivedTitle(webView, it.groupValues[1]) }
    }

    fun openPage(url: String): WebActivity = openPage(url, WebStyleViewModel(), WebActivity::class.java)

    /** A user's profile, as a web page that links to it opens it. */
    fun profileOf(baseUrl: String, userId: String): ProfileActivity {
        val page = openPage("$baseUrl/page/user/$userId")
        tapLink(page.findViewById(R.id.appWebView), "quavarix://user/$userId")
        return next(page, ProfileActivity::class.java)
    }

    /** A tap on a page's link: the web view offers it to its client, and loads it unless the client takes it. */
    fun tapLink(webView: WebView, url: String) {
        if (!shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url)
            pageLoaded(webView)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
