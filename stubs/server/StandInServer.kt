// Stand-in for the app's backend, which can't be had: a small working API server (JDK HTTP server,
// JSON in the shapes the app's Retrofit services read) and its realtime gRPC connector, both on
// 127.0.0.1, keeping everything in memory. SMS codes are printed and readable here, never sent;
// billing stays unpaid; identity checks never pass. Each domain file registers its endpoints:
// Accounts, Feed, Live, Inbox, Notify, Billing, Common; Connector is the gRPC side.
// As a process: `main` (see README), which prints its ports.
package stubserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StandInServer {
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    /** http://127.0.0.1:port, the API and web address (no slash at the end). */
    val baseUrl: String get() = Store.www
    val apiPort: Int get() = http?.address?.port ?: 0
    val connectorPort: Int get() = Store.connectorPort

    /** Starts both servers (port 0: a free one) unless they already run. */
    @Synchronized
    fun start(apiPort: Int = 0, connectorPort: Int = 0): StandInServer {
        if (http != null) return this
        val router = Router(Store)
        listOf(Accounts::register, Feed::register, Live::register, Inbox::register, Notify::register, Billing::register, Common::register)
            .forEach { it(router) }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", apiPort), 0)
        server.createContext("/") { router.handle(it) }
        executor = Executors.newCachedThreadPool { Thread(it, "stand-in-http").apply { isDaemon = true } }
        server.executor = executor
        server.start()
        http = server
        Store.www = "http://127.0.0.1:${server.address.port}"
        Store.connectorPort = Connector.start(connectorPort)
        return this
    }

    /** Stops both servers and forgets everything they kept. */
    @Synchronized
    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        Connector.stop()
        synchronized(Store) { Store.clear() }
    }

    /** The last SMS code issued for a phone number ("+86 138...", or a number with no area code), if unused. */
    fun smsCode(phone: String): String? = synchronized(Store) { Store.smsCodes[Accounts.phone(phone)] }

    /** The user a ticket signs in, if any. */
    fun userIdOf(ticket: String): String? = synchronized(Store) { Store.tickets[ticket] }

    /** Sets a user's coin balance: a test's own call, as no purchase ever adds coins. */
    fun setCoins(userId: String, coins: Long) = synchronized(Store) { Store.user(userId).coins = coins }

    /** Makes a user a VIP member (or not): a test's own call, as no VIP purchase is ever paid. */
    fun setVip(userId: String, vip: Boolean = true) = synchronized(Store) { Store.user(userId).vip = vip }

    /** Marks a user's identity as verified, which co-hosting needs: a test's own call, as no identity check passes here. */
    fun setCertified(userId: String) = synchronized(Store) { Live.certified.add(Store.user(userId).id) }

    /** Publishes a release (its version and what's new): clients of an older version are offered it. */
    fun release(version: String, details: String) = synchronized(Store) { Common.release = version to details }

    /** Offers a PK battle to the hosts of two open live shows; the match id. */
    fun offerPk(liveShowIdA: String, liveShowIdB: String): String = synchronized(Store) { Live.offerPk(liveShowIdA, liveShowIdB) }

    /** Runs an experiment with these groups for the A/B endpoint. */
    fun addAbTest(code: String, vararg groups: String) = synchronized(Store) { Common.abTests[code] = groups.toList() }

    /** Gives the devices in an experiment's group this config. */
    fun setAbTestConfig(group: String, config: String) = synchronized(Store) { Common.abTestConfigs[group] = config }
}

fun main(args: Array<String>) {
    StandInServer.start(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.toInt() ?: 0)
    println("Stand-in server: API ${StandInServer.baseUrl}/ , connector 127.0.0.1:${StandInServer.connectorPort}")
    println("Point the app at it: LocalStoreSettings.baseUrl = BaseUrlModel(\"${StandInServer.baseUrl}/\", \"${StandInServer.baseUrl}\", \"127.0.0.1\")")
    Thread.currentThread().join()
}
