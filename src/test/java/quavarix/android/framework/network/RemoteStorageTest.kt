/*
 * Checks where RemoteStorage's services send requests and what they send. A local HttpServer on a
 * free port records the path and ticket header of each request. It answers every request with a
 * failed Result carrying code 200404. The base url and ticket settings are written first, and
 * RemoteStorage.clear follows. The profile call must then reach that server on /user/profile/view
 * with ticket-1 and surface the server's code as a ResultException.
 */
package quavarix.android.framework.network

import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultException
import quavarix.android.framework.storage.LocalStoreSettings

@RunWith(RobolectricTestRunner::class)
class RemoteStorageTest {

    @Test
    fun requestsGoToTheServerTheSettingNamesWithTheUsersTicket() {
        // MMKV must be initialized before LocalStoreSettings can read or write its values.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        var ticket: String? = null
        var path: String? = null
        // Port 0 lets the system choose a free port; server.address.port reads it back for the
        // base url.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records the last request's ticket header and path. The reply is always HTTP 200 with
        // success false, so the failure comes from the body's code, not the status.
        server.createContext("/") { exchange ->
            ticket = exchange.requestHeaders.getFirst("ticket")
            path = exchange.requestURI.path
            val body = """{"success":false,"errorCode":200404,"errorMessage":"not found"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            LocalStoreSettings.baseUrl.set(BaseUrlModel(urlPrefixApi = "http://127.0.0.1:${server.address.port}/"))
            LocalStoreSettings.userTicket.set("ticket-1")
            // clear runs after both settings are written; the assertions show the next service
            // uses the new base url and ticket.
            RemoteStorage.clear()
            val error = try {
                RemoteStorage.userService().userProfileView("u1").map(ResultDataHandler()).blockingFirst()
                null
            } catch (e: ResultException) {
                e
            }
            // ResultDataHandler turns the body's errorCode 200404 into the exception's code.
            assertEquals(200404, error?.errorCode)
            assertEquals("/user/profile/view", path)
            assertEquals("ticket-1", ticket)
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0)
        }
    }
}
