/*
 * Keeps one two-way gRPC stream open to the connector server on a background thread, and turns
 * every incoming message into typed models posted on EventBus. connect builds the channel, opens
 * the stream and sends an auth request with the stored ticket. It then blocks on finishFuture
 * until the response observer completes or fails, or stopGrpc cancels the future. After that it
 * shuts the channel down and, unless stopGrpc cleared retry, starts a new thread to reconnect.
 * Outgoing requests get increasing ids, RequestReply messages are matched back through
 * replyCallbackMap, and the Auth reply handler starts a fixed-rate heartbeat.
 */
package com.brimetia.live.liveshow.service

import android.util.Log

import com.brimetia.live.connector.grpc.CuConnectorGrpc
import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.brimetia.live.liveshow.data.connector.AuthRequestModel
import com.brimetia.live.liveshow.data.connector.BaseGrpcRequestModel
import com.brimetia.live.liveshow.data.connector.ChatConnectorMessage
import com.brimetia.live.liveshow.data.connector.CommentConnectorMessage
import com.brimetia.live.liveshow.data.connector.GiftConnectorMessage
import com.brimetia.live.liveshow.data.connector.HeartbeatRequestModel
import com.brimetia.live.liveshow.data.connector.LiveBroadcastConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectAcceptConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectPushStreamStartMessage
import com.brimetia.live.liveshow.data.connector.LiveEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkChatConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkIconStatusConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkMatchConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkStartConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkUpdateConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveShowConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveShowShakeConnectorMessage
import com.brimetia.live.liveshow.data.connector.NewLiveConnectRequestConnectorMessage
import com.brimetia.live.liveshow.data.connector.NotifyConnectorMessage
import com.brimetia.live.liveshow.data.connector.UserEntryConnectorMessage
import com.brimetia.live.liveshow.data.connector.ViewerLeaveConnectorMessage
import com.brimetia.live.liveshow.event.InLiveShowHeartBeatEvent
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.store.LocalStore
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson

import io.grpc.internal.DnsNameResolverProvider
import io.grpc.netty.NegotiationType
import io.grpc.netty.NettyChannelBuilder
import io.grpc.stub.StreamObserver

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The companion's start creates each instance, and stop or stopGrpc clears it; each instance
 * registers itself on EventBus in startGrpc and unregisters in stopGrpc.
 */
class GrpcConnectorService {
    private var grpcThread: Thread? = null
    /**
     * Replaced with a fresh future on each connection attempt; the response observer sets it or
     * fails it, and stopGrpc cancels it.
     */
    private var finishFuture: SettableFuture<Unit>? = null
    /**
     * Null before the stream is opened and after stopGrpc; sendRequest then drops messages without
     * error.
     */
    private var requestStreamObserver: StreamObserver<CuConnectorOuterClass.ConnectorMessage>? = null
    /**
     * A cancelled Timer cannot be reused, so startHeartbeat always cancels it and builds a new
     * one.
     */
    private var heartBeatTimer: Timer = Timer()
    /**
     * getAndIncrement gives the first request id 0 and keeps ids unique across the timer thread
     * and other callers.
     */
    private val idSerial = AtomicLong()
    /**
     * Pause in milliseconds before a reconnect; the shown code only ever sets it to 3000, both
     * here and again when the Auth reply arrives.
     */
    private val delayMills = AtomicLong(3000L)
    /**
     * Sent in every heartbeat together with liveShowId; onEvent sets both, or sets both to null
     * when the user is not in a live show.
     */
    private var viewer: Boolean? = false
    private var liveShowId: String? = null
    /**
     * Volatile because stopGrpc writes it on the caller's thread, while connect reads it on the
     * gRPC thread after the stream ends.
     */
    @Volatile
    private var retry = true

    /**
     * Pending handlers keyed by request message id; a request whose reply type has no handler gets
     * no entry.
     */
    private val replyCallbackMap = ConcurrentHashMap<Long, (String?) -> Unit>()

    // reply handlers by the reply type of the request that was sent
    private val replyCallbackWithMessageTypeMap: Map<Int, (String?) -> Unit> = mapOf(
            CuConnectorOuterClass.MessageType.Auth.number to { _: String? ->
                Log.d("GRPC", "auth reply")
                // A successful auth resets the reconnect delay and restarts the 50-second
                // heartbeat.
                delayMills.set(3000L)
                startHeartbeat()
            },
            CuConnectorOuterClass.MessageType.Heartbeat.number to { _: String? -> }
    )

    /**
     * gRPC calls these methods on its own threads; onError and onCompleted end the wait in
     * connect.
     */
    private val responseStreamObserver = object : StreamObserver<CuConnectorOuterClass.ConnectorMessage> {
        override fun onNext(value: CuConnectorOuterClass.ConnectorMessage?) {
            Log.d("GRPC", "message id:${value?.messageId} replayMessageid:${value?.inReplyMessageId} type:${value?.type} value:${value?.typeValue} body:${value?.body}")

            if (value != null) {
                when (value.type) {
                    CuConnectorOuterClass.MessageType.RequestReply -> {
                        // remove rather than get, so each handler runs at most once; a reply with
                        // an unknown or already-used id is ignored.
                        replyCallbackMap.remove(value.inReplyMessageId)?.invoke(value.body)
                    }
                    else -> {
                        handlerData(value)
                    }
                }
            }
            Log.d("GRPC", "-----------------------")
        }

        override fun onError(t: Throwable?) {
            if (t != null) {
                // Failing the future makes finishFuture.get in connect throw, which is caught, so
                // the finally block still tears down and may reconnect.
                finishFuture?.setException(t)
            }
        }

        override fun onCompleted() {
            finishFuture?.set(null)
        }
    }

    /**
     * Parses the JSON body twice, once into the common LiveShowConnectorMessage and once into the
     * model for its type. It then posts both, together with the raw message, in one
     * ConnectorMessageEvent. A new Gson is built for every message.
     */
    fun handlerData(value: CuConnectorOuterClass.ConnectorMessage?) {
        if (value == null) {
            return
        }


        Log.d("GRPC", "type: ${value.type}")
        val gson = Gson()

        // The common fields are parsed for every type, including those that fall through to else.
        val msgModel = gson.fromJson(value.body, LiveShowConnectorMessage::class.java)
        val msgType = when (value.type) {
            CuConnectorOuterClass.MessageType.NewComment -> gson.fromJson(value.body, CommentConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.NewGift -> gson.fromJson(value.body, GiftConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LiveShowEnd -> gson.fromJson(value.body, LiveEndConnectorMessage::class.java)
            // The counts are stored before the event is posted, so subscribers already find
            // LocalStore updated.
            CuConnectorOuterClass.MessageType.NewNotify -> gson.fromJson(value.body, NotifyConnectorMessage::class.java).also { storeNotifyCounts(it.entity) }
            CuConnectorOuterClass.MessageType.ViewerEnter -> {
                gson.fromJson(value.body, UserEntryConnectorMessage::class.java)
            }
            CuConnectorOuterClass.MessageType.LiveBroadcast -> {
                gson.fromJson(value.body, LiveBroadcastConnectorMessage::class.java)
            }

            // All four chat message types share one model.
            CuConnectorOuterClass.MessageType.MessageNew,//推送消息
            CuConnectorOuterClass.MessageType.MessageCancel,//取消发送的消息
            CuConnectorOuterClass.MessageType.MessageDestroy,//焚毁消息
            CuConnectorOuterClass.MessageType.MessageRead,//消息已读
            -> {
                gson.fromJson(value.body, ChatConnectorMessage::class.java)
            }
            CuConnectorOuterClass.MessageType.LiveConnectAccept -> gson.fromJson(value.body, LiveConnectAcceptConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LiveConnectEnd -> gson.fromJson(value.body, LiveConnectEndConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.NewLiveConnectRequest -> gson.fromJson(value.body, NewLiveConnectRequestConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LiveShake -> gson.fromJson(value.body, LiveShowShakeConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LiveConnectPushStreamStart -> gson.fromJson(value.body, LiveConnectPushStreamStartMessage::class.java)
            CuConnectorOuterClass.MessageType.ViewerLeave -> gson.fromJson(value.body, ViewerLeaveConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkIconStatus -> gson.fromJson(value.body, LivePkIconStatusConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkMatch -> gson.fromJson(value.body, LivePkMatchConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkStart -> gson.fromJson(value.body, LivePkStartConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkUpdate -> gson.fromJson(value.body, LivePkUpdateConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkChat -> gson.fromJson(value.body, LivePkChatConnectorMessage::class.java)
            CuConnectorOuterClass.MessageType.LivePkEnd -> gson.fromJson(value.body, LivePkEndConnectorMessage::class.java)
            else -> {
                // other types are only logged; the log result is passed on as the message
                Log.d("GRPC", "value:$value")
            }
        }


        // Posted on the gRPC thread, so subscribers that need the UI must ask for the main thread
        // in their threadMode.
        EventBus.getDefault().post(ConnectorMessageEvent(value, model = msgType, baseInfoMessageModel = msgModel))
    }

    /**
     * The server's unread notifications by list (the type each list answers with) are kept for the
     * Feed tab's bell and the notification tabs as they arrive, before the main screen is open too;
     * a NewNotify without them changes none.
     */
    private fun storeNotifyCounts(counts: Map<String, String>) {
        // map is inline, so the return inside it leaves storeNotifyCounts itself: one missing or
        // non-numeric entry stores nothing. Example: aloha=2, moment=3, like=5 stores those three
        // and a total of 10.
        val (aloha, moment, like) = listOf("aloha", "moment", "like").map { counts[it]?.toIntOrNull() ?: return }
        LocalStore.setNotifyAlohaCount(aloha)
        LocalStore.setNotifyWithoutAlohaPostLikeCount(moment)
        LocalStore.setNotifyPostLikeCount(like)
        LocalStore.setNotifyCount(aloha + moment + like)
    }

    private fun connect() {

        // Host and port come from the cached constants result; a missing result, connector or host
        // means no connection.
        val connector = (LocalStoreSettings.constantsResult.get() as ConstantsResult?)?.connector

        Log.d("GRPC", "connect")
        Log.d("GRPC", "GRPC_BUG_TAG:connect---   host:$" + "${connector?.host}  port:${connector?.port} ticket:${LocalStoreSettings.userTicket.get() != null}")


        // Without a ticket or a host the service stops itself, which also turns off reconnecting.
        if (LocalStoreSettings.userTicket.get() != null && connector != null && connector.host != null) {
            finishFuture = SettableFuture.create()
            // A plaintext channel resolved through DNS that accepts inbound messages up to 32768
            // bytes.
            val channel = NettyChannelBuilder.forAddress(connector.host, connector.port).let {
                it.nameResolverFactory(DnsNameResolverProvider())
                        .maxInboundMessageSize(32768)
                        .negotiationType(NegotiationType.PLAINTEXT)
                it.build()
            }

            // The stream must exist before authRequest, because sendRequest writes to
            // requestStreamObserver.
            requestStreamObserver = CuConnectorGrpc.newStub(channel).communicate(responseStreamObserver)
            authRequest(LocalStoreSettings.userTicket.get()!!)

            try {
                // Blocks this thread until the stream completes or fails, or the future is
                // cancelled; every outcome reaches finally.
                finishFuture?.get()
                Log.d("GRPC", "GRPC_BUG_TAG:get---")
            } catch (e: Throwable) {
                Log.d("GRPC", "GRPC_BUG_TAG:catch:$e")
            } finally {
                Log.d("GRPC", "GRPC_BUG_TAG:finally------")
                // Heartbeats stop before the channel closes, and shutdown then waits up to 20
                // seconds for termination.
                heartBeatTimer.cancel()
                channel.shutdown()
                channel.awaitTermination(20, TimeUnit.SECONDS)

                Log.d("GRPC", "GRPC_BUG_TAG:shutdown:$retry")

                // stopGrpc sets retry to false, so a stopped service does not reconnect.
                if (retry == false) {
                    return
                }
                Thread.sleep(delayMills.get()) //重连时间
                // Each reconnect runs on a new thread stored in grpcThread, so the companion's
                // isAlive check sees the current one; this thread ends after returning.
                grpcThread = thread(priority = Thread.MAX_PRIORITY) { connect() }
            }
        } else {
            stopGrpc()
        }

    }

    /**
     * Registers the reply handler under the new id before sending, so a fast reply cannot arrive
     * before its handler exists. Example: a first request whose reply type is Auth gets id 0, and
     * a RequestReply with inReplyMessageId 0 then runs the Auth handler.
     */
    fun sendRequest(requestMessage: BaseGrpcRequestModel) {
        val id = idSerial.getAndIncrement()
        replyCallbackWithMessageTypeMap[requestMessage.getMessageReplyType().number]?.let {
            replyCallbackMap[id] = it
        }

        Log.d("GRPC", "send request :${requestMessage.getMessageType()}   id:$id")
        // The auth request body, which carries the ticket, is kept out of the log.
        if (requestMessage !is AuthRequestModel) {
            Log.d("GRPC", "send request json:${requestMessage.toJson()}")
        }

        CuConnectorOuterClass.ConnectorMessage
                .newBuilder()
                .setType(requestMessage.getMessageType())
                .setMessageId(id)
                .setBody(requestMessage.toJson())
                .build().run {
                    // When no stream is open the message is dropped without error.
                    requestStreamObserver?.onNext(this)
                }
    }

    /**
     * Cancelling first leaves only one heartbeat per instance. The first beat fires 50 seconds
     * after scheduling and then every 50 seconds.
     */
    private fun startHeartbeat() {
        heartBeatTimer.cancel()
        heartBeatTimer = Timer()
        heartBeatTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                try {
                    // Reads liveShowId, viewer and the companion's appInTheForeground at send
                    // time; exceptions are caught, so the timer thread keeps running.
                    sendRequest(HeartbeatRequestModel(System.currentTimeMillis(), liveShowId, viewer, appInTheForeground))
                } catch (e: Exception) {
                    Log.d("GRPC", "e:$e")
                }
            }
        }, TimeUnit.SECONDS.toMillis(50), TimeUnit.SECONDS.toMillis(50))
    }

    private fun authRequest(ticket: String) {
        sendRequest(AuthRequestModel(ticket))
    }

    /**
     * Runs on the main thread and records the live show state that later heartbeats report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InLiveShowHeartBeatEvent) {
        Log.d("GRPC", "in live show event:$event")
        if (event.inLiveShow) {
            viewer = event.viewer
            liveShowId = event.liveShowId
        } else {
            viewer = null
            liveShowId = null
        }
    }

    companion object {
        /**
         * Only read here, by each heartbeat.
         */
        var appInTheForeground: Boolean = false
        private var grpcService: GrpcConnectorService? = null

        /**
         * Does nothing while the current instance's gRPC thread is alive; otherwise it replaces
         * the instance and starts a new connection thread.
         */
        fun start() {
            Log.d("GrpcConnector", "grpcThread:${grpcService?.grpcThread?.isAlive}")
            if (grpcService != null && grpcService?.grpcThread?.isAlive == true) {
                return
            }
            grpcService = GrpcConnectorService()
            grpcService?.startGrpc()
        }

        /**
         * Stopping also clears the instance, so the next start builds a new one.
         */
        fun stop(){
            grpcService?.stopGrpc()
            grpcService = null
        }
    }

    fun startGrpc() {
        EventBus.getDefault().register(this)

        // Registration happens before the thread starts, so live show events are recorded from the
        // first heartbeat on.
        grpcThread = thread(priority = Thread.MAX_PRIORITY) { connect() }
    }

    /**
     * Stops heartbeats, turns off reconnects and cancels finishFuture, which unblocks connect so
     * it shuts the channel and returns. It also clears the companion's instance.
     */
    fun stopGrpc() {
        EventBus.getDefault().unregister(this)
        grpcService = null
        requestStreamObserver = null
        heartBeatTimer.cancel()
        retry = false
        finishFuture?.cancel(false)
    }
}
