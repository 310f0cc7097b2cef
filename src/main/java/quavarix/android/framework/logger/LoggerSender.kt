/*
 * Collects app events into ActionLog protobuf messages and sends them as AES-encrypted UDP
 * datagrams through Netty. The log* methods build parameter maps with the *ParamValue helpers and
 * pass them to send. If the channel is not active, send first schedules a reconnect. It then
 * queues a runnable that adds device, user, location and session fields, encrypts the bytes and
 * writes them to the log server host. Connecting and sending share one single-thread executor, so
 * a connect submitted before a send runs before it.
 */
package quavarix.android.framework.logger

import android.os.Build
import io.netty.bootstrap.Bootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelInitializer
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.DatagramPacket
import io.netty.channel.socket.nio.NioDatagramChannel
import io.netty.util.internal.SocketUtils
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import quavarix.android.framework.abtest.AbTestManager
import quavarix.android.framework.crypt.AES
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType
import quavarix.android.framework.network.AppInfoProvider
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.LocationUtils

object LoggerSender {
    /**
     * Exposed as a static field so Java callers can use LoggerSender.instance.
     */
    @JvmField
    val instance: LoggerSender = this
    /**
     * Created lazily by getExecutor and set to null by shutdown; the next send creates a fresh
     * one.
     */
    private var executor: ExecutorService? = null
    private var channel: Channel? = null
    private var eventLoopGroup: NioEventLoopGroup? = null
    /**
     * Holds the last submitted connect so send does not queue a second one while it is still
     * pending.
     */
    private var connectFuture: Future<Int>? = null
    private val aes = AES("AES_KEY_16_CHARS")
    /**
     * startTime and sequenceCounter go into every message; resetStartTime replaces both, so
     * sequence numbers restart at 1 under the new start time.
     */
    private var startTime = System.currentTimeMillis()
    private var sequenceCounter = AtomicInteger(1)

    private var userIdKey = "userId"
    private var liveShowIdKey = "liveShowId"
    private var postIdKey = "postId"
    private var moduleKey = "module"
    private val appName = "unaloha"

    private val accountKey = "account"
    private val numberKey = "number"
    private val messageKey = "message"
    private val imageIdKey = "imageId"
    private val sponsorKey = "sponsor"

    private val elapsedMillisKey = "elapsedMillis"
    private var preferKey = "prefer"

    /**
     * Maps a module to the parameter name under which logAloha stores its liveShowId argument;
     * Feed, RecommendVideo and Profile store it as postId, and modules not listed here drop it.
     */
    private val moduleParamKeys = mutableMapOf<ActionLog.ActionLogModule, String>(
            ActionLog.ActionLogModule.Live to liveShowIdKey,
            ActionLog.ActionLogModule.MiniProfile to liveShowIdKey,
            ActionLog.ActionLogModule.Feed to postIdKey,
            ActionLog.ActionLogModule.RecommendVideo to postIdKey,
            ActionLog.ActionLogModule.Profile to postIdKey
    )

    /**
     * A send that is queued but not yet run also picks up the new values, because the runnable
     * reads startTime and sequenceCounter when it executes, not when send is called.
     */
    fun resetStartTime() {
        startTime = System.currentTimeMillis()
        sequenceCounter = AtomicInteger(1)
    }

    fun logFirstLaunch() {
        // A null isLaunch flag counts as a first launch; the event fires only when no local user
        // is stored, and clearing the flag keeps later calls from sending it again.
        if ((LocalStoreSettings.isLaunch.get() ?: true) && LocalStoreSettings.localUser.get() == null) {
            send(ActionLog.ActionLogType.FirstLaunch)
            LocalStoreSettings.isLaunch.set(false)
        }
    }

    fun logRegistration(userId: String?) {
        send(ActionLog.ActionLogType.Registration, mutableMapOf(Pair(userIdKey, stringParamValue(userId))))
    }

    fun logLogin(userId: String?, number: String?) {
        send(ActionLog.ActionLogType.Login, mutableMapOf(
                Pair(userIdKey, stringParamValue(userId)),
                Pair(ActionLogParamType.Number.value, stringParamValue(number))
        ))
    }

    fun logAloha(where: ActionLog.ActionLogModule, userId: String?, liveShowId: String? = null, prefer: String? = null, recommendId: String? = null) {
        val paramMap = mutableMapOf<String, ActionLog.ParamValue>(
                Pair(moduleKey, moduleParamValue(where)),
                Pair(userIdKey, stringParamValue(userId))
        )
        // prefer and recommendId are added only when non-empty, so absent values leave no key at
        // all rather than an empty string.
        if (!prefer.isNullOrEmpty()) {
            paramMap[preferKey] = stringParamValue(prefer)
        }
        if (!recommendId.isNullOrEmpty()) {
            paramMap[ActionLogParamType.RecommendId.value] = stringParamValue(recommendId)
        }
        // Example: where = Live with liveShowId "42" adds liveShowId="42", and where = Feed adds
        // postId="42"; for any module missing from moduleParamKeys the id is discarded.
        if (moduleParamKeys[where] != null
                && !liveShowId.isNullOrEmpty()) {
            paramMap[moduleParamKeys[where]!!] = stringParamValue(liveShowId)
        }
        send(ActionLog.ActionLogType.Aloha, paramMap)
    }

    fun logNope(where: ActionLog.ActionLogModule, userId: String?) {
        send(ActionLog.ActionLogType.Nope, mutableMapOf(
                Pair(moduleKey, moduleParamValue(where)),
                Pair(userIdKey, stringParamValue(userId))
        ))
    }

    fun logJump2Profile(module: ActionLog.ActionLogModule, userId: String?) {
        send(ActionLog.ActionLogType.Jump2Profile, mutableMapOf(
                Pair(ActionLogParamType.Module.value, moduleParamValue(module)),
                Pair(ActionLogParamType.UserId.value, stringParamValue(userId))
        ))
    }

    fun logJump2MiniProfile(where: ActionLog.ActionLogModule,
                            userId: String?,
                            liveShowId: String?,
                            recommendId: String?) {
        val paramMap = mutableMapOf<String, ActionLog.ParamValue>(
                Pair(moduleKey, moduleParamValue(where)),
                Pair(userIdKey, stringParamValue(userId))
        )
        // Unlike logAloha, this always uses the liveShowId key whatever the module.
        if (!liveShowId.isNullOrEmpty()) {
            paramMap[liveShowIdKey] = stringParamValue(liveShowId)
        }
        if (!recommendId.isNullOrEmpty()) {
            paramMap[ActionLogParamType.RecommendId.value] = stringParamValue(recommendId)
        }
        send(ActionLog.ActionLogType.Jump2MiniProfile, paramMap)
    }

    fun logMatchProfile2Match(userId: String?) {
        send(ActionLog.ActionLogType.MatchProfile2Match, mutableMapOf(Pair(userIdKey, stringParamValue(userId))))
    }

    fun logViewPhotoInMatchProfile(postId: String?) {
        send(ActionLog.ActionLogType.ViewPhotoInMatchProfile, mutableMapOf(Pair(postIdKey, stringParamValue(postId))))
    }

    /**
     * The params map is read only when the queued runnable runs, so callers must not change it
     * after the call.
     */
    fun send(type: ActionLog.ActionLogType, params: MutableMap<String, ActionLog.ParamValue> = mutableMapOf()) {
        if (!isChannelActive()) {
            // 没有进行中的连接时才重新连接
            if (connectFuture == null || connectFuture!!.isDone) {
                connectFuture = getExecutor()?.submit(connectCallable)
            }
        }
        val runnable = Runnable {
            // Values are read on the executor thread at run time; a missing ticket, GUID or client
            // agent becomes an empty string.
            val builder = ActionLog.ActionLogMessage.newBuilder()
                    .setType(type)
                    .setUserTicket(LocalStoreSettings.userTicket.get() ?: "")
                    .setGuid(GUID.get() ?: "")
                    .setTimestamp(System.currentTimeMillis())
                    .setClientOs(ActionLog.ClientOs.Android)
                    .setClientVersion("4.19.8")
                    .setClientAgent(AppInfoProvider.getClientAgent() ?: "")
                    .setStartTime(startTime)
                    .setSequence(sequenceCounter.getAndIncrement())
                    .setLatitude(LocationUtils.coordinate.latitude.toFloat())
                    .setLongitude(LocationUtils.coordinate.longitude.toFloat())
                    .setDeviceModel(Build.MODEL.capitalize())
                    .setOsVersion(Build.VERSION.RELEASE)
                    .setDeviceName(URLEncoder.encode(AppInfoProvider.getDeviceName(), "UTF-8"))
                    .setChannel(AppInfoProvider.getChannel())
                    .setJointTraceId(AbTestManager.jointTraceId)
                    .setJointRequestId(AbTestManager.jointRequestId)
                    .putAllParams(params)

            val bytes = builder.build().toByteArray()
            val secKey = RemoteStorage.getLogServerHost()
            // If there is no channel, for example because every connect so far has failed, the
            // message is silently dropped.
            val currentChannel = channel
            if (currentChannel != null) {
                // The whole serialized message is encrypted and sent to port 8899 on the host
                // returned by RemoteStorage.getLogServerHost.
                val channelFuture: ChannelFuture? = currentChannel.writeAndFlush(DatagramPacket(Unpooled.copiedBuffer(aes.encrypt(bytes)), SocketUtils.socketAddress(secKey, 8899)))
                // Blocks the single executor thread until the write completes, so datagrams leave
                // in submission order; an exception here is captured in the discarded Future, and
                // later tasks still run.
                channelFuture?.sync()
            }
        }
        getExecutor()?.submit(runnable)
    }

    /**
     * shutdownNow interrupts the running task and discards queued sends, so those messages are
     * lost; a later send builds a new executor through getExecutor.
     */
    fun shutdown() {
        eventLoopGroup?.shutdownGracefully()
        eventLoopGroup = null
        getExecutor()?.shutdownNow()
        executor = null
        connectFuture = null
    }

    private fun getExecutor(): ExecutorService? {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
        }
        return executor
    }

    /**
     * Closes any old channel and event loop before creating new ones, then binds a datagram
     * channel to port 0 so the system picks a free local port. Returns 0 on success, or -1 after
     * printing the exception.
     */
    private val connectCallable: Callable<Int> = Callable {
        channel?.close()
        eventLoopGroup?.shutdownGracefully()
        eventLoopGroup = NioEventLoopGroup()
        try {
            val bootstrap = Bootstrap()
            bootstrap.group(eventLoopGroup)
                    .channel(NioDatagramChannel::class.java)
                    .handler(object : ChannelInitializer<NioDatagramChannel>() {

                        // No handlers are added, because the channel is only used to write
                        // outgoing datagrams.
                        override fun initChannel(ch: NioDatagramChannel) {
                        }
                    })
            channel = bootstrap.bind(0).sync().channel()
            0
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun isChannelActive(): Boolean {
        // All five conditions must hold; a channel that is open but not writable, for instance,
        // counts as inactive and makes send schedule a reconnect.
        if (channel != null && channel!!.isOpen && channel!!.isActive && channel!!.isRegistered && channel!!.isWritable) {
            return true
        }
        return false
    }

    /**
     * Each helper wraps a single value in a ParamValue with only that one field set.
     */
    fun intParamValue(int: Int): ActionLog.ParamValue = ActionLog.ParamValue.newBuilder().setIntValue(int).build()

    /**
     * Null becomes an empty string, so the key is still sent when the id is missing.
     */
    fun stringParamValue(string: String?): ActionLog.ParamValue = ActionLog.ParamValue.newBuilder().setStringValue(string ?: "").build()

    fun moduleParamValue(model: ActionLog.ActionLogModule): ActionLog.ParamValue {
        return ActionLog.ParamValue.newBuilder().setModuleValue(model).build()

    }

    fun boolParamValue(bool: Boolean): ActionLog.ParamValue {
        return ActionLog.ParamValue.newBuilder().setBoolValue(bool).build()
    }

    fun shareToParamValue(shareTo: ActionLog.ShareTo): ActionLog.ParamValue {
        return ActionLog.ParamValue.newBuilder().setShareToValue(shareTo).build()
    }

    fun longParamValue(elapsedMillis: Long): ActionLog.ParamValue {
        return ActionLog.ParamValue.newBuilder().setLongValue(elapsedMillis).build()
    }

    /**
     * Each entry carries the exact string in value; casing differs between entries, such as header
     * versus Profile, so the strings must be matched exactly as listed.
     */
    enum class LoggerSource(val value: String) {
        Header("header"),
        Push("push"),
        Desc("desc"),
        Url("url"),
        RecommendVideo("RecommendVideo"),
        Nearby("nearby"),
        Newbie("newbie"),
        Recommend("recommend"),
        MatchCard("matchCard"),
        Follow("follow"),
        Profile("Profile"),
        PushAppNotActive("PushAppNotActive"),
        PushAppIsActive("PushAppIsActive"),
        Feed("Feed")
    }

}
