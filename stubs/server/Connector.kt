// Stand-in for the app's realtime connector: a gRPC server (grpc-netty) on the CuConnector service
// that src/main/proto/cu_connector.proto defines. A stream signs in with an Auth message carrying
// the user's ticket; Auth and Heartbeat get a RequestReply naming the request's id; the API side
// pushes its events (chat messages, room events, matches, unread notification counts) to every
// stream of their user; a stream that signs in gets its user's unread notification counts at once.
package stubserver

import com.brimetia.live.connector.grpc.CuConnectorGrpc
import com.brimetia.live.connector.grpc.CuConnectorOuterClass.ConnectorMessage
import com.brimetia.live.connector.grpc.CuConnectorOuterClass.MessageType
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.grpc.Server
import io.grpc.Status
import io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object Connector {
    private var server: Server? = null
    private val gson = Gson()
    private val serial = AtomicLong()
    private val streams = ConcurrentHashMap<String, CopyOnWriteArrayList<StreamObserver<ConnectorMessage>>>()

    /** The last heartbeat of each user (timestamp, liveShowId, viewer, active). */
    val heartbeats = ConcurrentHashMap<String, JsonObject>()

    /** Every message pushed, newest last, by user id: what the app was told. */
    val pushed = ConcurrentHashMap<String, CopyOnWriteArrayList<ConnectorMessage>>()

    fun start(port: Int): Int = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", port))
        .addService(Service).build().start().also { server = it }.port

    fun stop() {
        server?.shutdownNow()
        server = null
        streams.clear(); heartbeats.clear(); pushed.clear()
    }

    fun online(userId: String) = !streams[userId].isNullOrEmpty()

    fun push(userId: String, type: String, body: Map<String, Any?>) {
        val message = message(MessageType.valueOf(type), body)
        pushed.getOrPut(userId) { CopyOnWriteArrayList() }.add(message)
        streams[userId]?.forEach { send(it, message) }
    }

    private fun message(type: MessageType, body: Map<String, Any?>): ConnectorMessage =
        ConnectorMessage.newBuilder().setMessageId(serial.incrementAndGet()).setType(type).setBody(gson.toJson(body)).build()

    private fun send(observer: StreamObserver<ConnectorMessage>, message: ConnectorMessage) {
        try {
            synchronized(observer) { observer.onNext(message) }
        } catch (e: RuntimeException) { // the stream closed meanwhile
            streams.values.forEach { it.remove(observer) }
        }
    }

    private object Service : CuConnectorGrpc.CuConnectorImplBase() {
        override fun communicate(client: StreamObserver<ConnectorMessage>): StreamObserver<ConnectorMessage> =
            object : StreamObserver<ConnectorMessage> {
                var userId: String? = null

                fun reply(request: ConnectorMessage, body: Map<String, Any?>) =
                    send(client, message(MessageType.RequestReply, body).toBuilder().setInReplyMessageId(request.messageId).build())

                override fun onNext(request: ConnectorMessage) {
                    val body = runCatching { JsonParser.parseString(request.body).asJsonObject }.getOrNull() ?: JsonObject()
                    when (request.type) {
                        MessageType.Auth -> {
                            val id = synchronized(Store) { Store.tickets[body.get("ticket")?.asString] }
                            if (id == null) {
                                client.onError(Status.UNAUTHENTICATED.withDescription("invalid ticket").asRuntimeException())
                                return
                            }
                            userId = id
                            streams.getOrPut(id) { CopyOnWriteArrayList() }.add(client)
                            reply(request, mapOf("userId" to id))
                            // Notices made while the user was away: their counts, as Store.notify pushes them.
                            val unread = synchronized(Store) { Notify.unread(id) }
                            if (unread.values.any { it > 0 }) send(client, message(MessageType.NewNotify, Notify.newNotify(unread)))
                        }
                        MessageType.Heartbeat -> {
                            val id = userId ?: return client.onError(Status.UNAUTHENTICATED.withDescription("sign in first").asRuntimeException())
                            heartbeats[id] = body
                            reply(request, mapOf("timestamp" to now()))
                        }
                        else -> reply(request, emptyMap())
                    }
                }

                override fun onError(t: Throwable) = closed()

                override fun onCompleted() {
                    closed()
                    synchronized(client) { runCatching { client.onCompleted() } }
                }

                private fun closed() { userId?.let { streams[it]?.remove(client) } }
            }
    }
}
