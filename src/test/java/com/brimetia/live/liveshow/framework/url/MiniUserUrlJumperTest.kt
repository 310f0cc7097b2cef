/*
 * Drives the miniUser route end to end against a local HTTP server. The route is registered with
 * UrlRouter and a URL is opened from a bare activity. The test then checks which user paths the
 * server was asked for and which ShowMiniProfileEvent instances EventBus delivered to this class.
 */
package com.brimetia.live.liveshow.framework.url

import android.app.Activity
import android.os.Looper
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.net.InetSocketAddress
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.network.BaseUrlModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings

@RunWith(RobolectricTestRunner::class)
class MiniUserUrlJumperTest {

    /**
     * Filled by onEvent once this instance is registered; the wait loop stops as soon as it holds
     * anything.
     */
    private val shown = mutableListOf<ShowMiniProfileEvent>()

    @Subscribe
    fun onEvent(event: ShowMiniProfileEvent) {
        shown.add(event)
    }

    @Test
    fun miniUserRouteAsksForThatUserAndShowsTheMiniProfile() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Synchronized because the server's handler threads add to it while the test thread
        // filters it.
        val asked: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        // Port 0 lets the system pick a free port, read back through server.address when the base
        // URL is set.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            asked.add("${exchange.requestURI.path}?${exchange.requestURI.query}")
            val body = """{"success":true,"data":{"user":{"id":"42","name":"Lin"}}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        EventBus.getDefault().register(this)
        try {
            // Points the API prefix at the local server, so the mini-profile request lands in the
            // handler above.
            LocalStoreSettings.baseUrl.set(BaseUrlModel(urlPrefixApi = "http://127.0.0.1:${server.address.port}/"))
            RemoteStorage.clear()
            // As the app registers it (AlohaLiveShow.with).
            UrlRouter.addJumperTypes(mapOf("miniUser" to MiniUserUrlJumper::class.java))
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

            UrlRouter.openUrl(activity, "quavarix://miniUser/42/")
            // The request runs on an io thread; its answer comes back through the main looper.
            val deadline = System.currentTimeMillis() + 5000
            // Sleeps, then runs whatever was queued on the main looper, and gives up after 5 s. A
            // timeout leaves the assertions below to fail.
            while (shown.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }

            // The app's own start reports to /common as well; of the users, only this one is asked for.
            assertEquals(listOf("/user/mini-profile?userId=42"), asked.filter { it.startsWith("/user/") })
            assertEquals(listOf("42"), shown.map { it.userModel.id })
        } finally {
            // Done in finally, so a failed run leaves no subscriber or bound port behind for later
            // tests; stop(0) doesn't wait for open exchanges.
            EventBus.getDefault().unregister(this)
            server.stop(0)
        }
    }
}
