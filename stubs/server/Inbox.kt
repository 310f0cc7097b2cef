// Stand-in for the app's API server (see StandInServer.kt): chat and greets. SessionAPI (text,
// image, snap and post messages, read, recall, delete), the inbox ContactService (sessions),
// GreetSettingService and UserSettingService (greet settings, sending a greet), and the greet lists.
// A new message is pushed to its receiver over the connector (MessageNew, MessageRead, MessageCancel).
package stubserver

import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Message(val id: String, val sessionId: String, val senderId: String, val receiverId: String, val type: String) {
    var text: String? = null
    var imageId: String? = null
    var postId: String? = null
    var password: String? = null
    var countdownSeconds: Int? = null
    var unpackedAt: Long? = null
    var read = false
    var cancel = false
    val deletedFor = HashSet<String>()
    val createdAt = now()
}

class Session(val id: String, val a: String, val b: String) {
    val messages = mutableListOf<Message>()
    val unread = HashMap<String, Int>()
    val deletedFor = HashSet<String>()
    fun other(me: String) = if (me == a) b else a
}

class Greet(val id: String, val fromId: String, val toId: String, val text: String, val imageId: String, val source: String) {
    var unread = true
    var deletedByReceiver = false
    var deletedBySender = false
    val createdAt = now()
}

object Inbox {
    val sessions = LinkedHashMap<String, Session>()
    val greets = mutableListOf<Greet>()

    /** The first 8 characters of a snap text's key, which the app keeps in its resources (R.string.lalala). */
    var snapKeyPrefix = "snapkey0"

    fun clear() { sessions.clear(); greets.clear() }

    private fun sessionOf(x: String, y: String): Session {
        val (a, b) = if (x < y) x to y else y to x
        return sessions.getOrPut(key(a, b)) { Session(key(a, b), a, b) }
    }

    /** The app names a session by the id of the user it is with. */
    private fun session(me: User, otherId: String?): Session =
        sessions[key(me.id, otherId ?: "")] ?: throw ApiError(ErrorCode.UserNotFound, "conversation not found")

    private fun key(x: String, y: String) = if (x < y) "s_${x}_$y" else "s_${y}_$x"

    private fun messageJson(m: Message, viewer: User): Map<String, Any?> {
        val json = linkedMapOf<String, Any?>("type" to m.type, "itemId" to m.id, "reportData" to m.id,
            "sender" to Store.userJson(m.senderId, viewer), "user" to Store.userJson(m.receiverId, viewer),
            "createTimeMillis" to m.createdAt, "mine" to (m.senderId == viewer.id), "cancel" to m.cancel,
            "unread" to (m.receiverId == viewer.id && !m.read), "receiverUnread" to !m.read)
        if (m.cancel) return json
        when (m.type) {
            "inboxMessageText", "inboxMessageScreenCaptureNotice" -> json["text"] = m.text
            "inboxMessageImage" -> json["image"] = Store.image(m.imageId)
            "inboxMessagePostReferer" -> json["post"] = Store.posts[m.postId]?.let { p ->
                mapOf("id" to p.id, "type" to if (p.video) "VideoPost" else "ImagePost",
                    "image" to Store.image(p.coverId ?: p.imageIds.first()), "video" to Store.video(p.videoId))
            }
            "inboxMessageSnapText", "inboxMessageSnapImage" -> {
                val left = m.countdownSeconds!! - ((m.unpackedAt?.let { now() - it } ?: 0L) / 1000).toInt()
                json["password"] = m.password; json["countdownSeconds"] = m.countdownSeconds
                json["countdownLeftSeconds"] = left.coerceAtLeast(0)
                // Its receiver gets a snap's text only once it is unpacked.
                if (m.type == "inboxMessageSnapText") { if (m.senderId == viewer.id || m.unpackedAt != null) json["text"] = encrypt(m.text!!, m.password!!) }
                else Store.uploads[m.imageId]?.let { u ->
                    val snap = mapOf("urlPatternWidth" to "${Store.www}/file/${u.id}", "imageId" to u.id, "width" to u.width, "height" to u.height)
                    json["imageLarge"] = snap; json["imageThumb"] = snap
                }
            }
        }
        return json
    }

    /** Snap texts go out as Base64 AES/ECB, keyed by snapKeyPrefix and the rest of the password. */
    private fun encrypt(text: String, password: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec((snapKeyPrefix + password.substring(8)).toByteArray(), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    private fun lastMessage(m: Message?) = when (m?.type) {
        null -> null
        "inboxMessageText" -> if (m.cancel) "[recalled]" else m.text
        "inboxMessageImage" -> "[image]"
        "inboxMessagePostReferer" -> "[post]"
        else -> "[message]"
    }

    private fun sessionJson(s: Session, me: User): Map<String, Any?> {
        val last = s.messages.lastOrNull { me.id !in it.deletedFor }
        val other = s.other(me.id)
        return mapOf("itemId" to other, "type" to if (Store.match(me.id, other)) "inboxSession" else "unmatchSession",
            "sender" to Store.userJson(other, me), "unread" to (s.unread[me.id] ?: 0), "exposure" to false,
            "lastMessage" to lastMessage(last), "updateTimeMillis" to (last?.createdAt ?: 0L),
            "lastMessageTimeMillis" to last?.createdAt, "newestMessage" to last?.let { messageJson(it, me) })
    }

    private fun sessionsOf(me: User) = sessions.values.filter {
        (it.a == me.id || it.b == me.id) && me.id !in it.deletedFor && it.messages.isNotEmpty() && !Store.blocked(it.a, it.b)
    }.sortedByDescending { it.messages.last().createdAt }

    private fun unreadGreets(me: User) = greets.count { it.toId == me.id && it.unread && !it.deletedByReceiver }

    /** Adds a message from me to toUserId, in the session of the two, and tells the receiver. */
    private fun send(me: User, req: Request, type: String, fill: (Message) -> Unit): Map<String, Any?> {
        val to = Store.user(req.need("toUserId"))
        if (to === me || Store.blocked(me.id, to.id)) throw ApiError(ErrorCode.CannotSendMessage, "you can't send messages to this user")
        val s = sessionOf(me.id, to.id)
        val sent = mutableListOf<Message>()
        fun add(kind: String, fill: (Message) -> Unit) = Message(Store.nextId("m"), s.id, me.id, to.id, kind).also(fill).also {
            s.messages.add(it); sent.add(it); s.unread[to.id] = (s.unread[to.id] ?: 0) + 1
        }
        req.param("relatedPostId")?.takeIf { Store.posts.containsKey(it) && type != "inboxMessagePostReferer" }
            ?.let { id -> add("inboxMessagePostReferer") { it.postId = id } }
        add(type, fill)
        req.param("greetMessageId")?.let { id -> greets.firstOrNull { it.id == id && it.toId == me.id }?.unread = false }
        s.deletedFor.clear()
        sent.forEach { Connector.push(to.id, "MessageNew", mapOf("sessionId" to me.id, "messageId" to it.id)) }
        return mapOf("list" to sent.map { messageJson(it, me) }, "greetMessageCount" to unreadGreets(me))
    }

    private fun image(me: User, req: Request): String {
        val part = req.file() ?: throw ApiError(ErrorCode.BadRequest, "image is missing")
        return Store.upload(me.id, part.bytes, false).id
    }

    private fun newPassword() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun greetJson(g: Greet, me: User) = mapOf("text" to g.text, "createTimeMillis" to g.createdAt, "itemId" to g.id,
        "user" to Store.userJson(if (g.fromId == me.id) g.toId else g.fromId, me), "type" to "greet", "source" to g.source,
        "sender" to if (g.fromId == me.id) null else Store.userJson(g.fromId, me), "receiverUnread" to g.unread, "image" to Store.image(g.imageId))

    @Suppress("UNCHECKED_CAST")
    private fun greetSetting(me: User) = me.settings.getOrPut("greet") { hashMapOf("openGreetMessage" to true, "openGreetMessagePush" to true) } as HashMap<String, Boolean>

    fun register(r: Router) {
        // ---- SessionAPI ----
        r.post("/inbox/send/text/v3") { req -> send(Store.me(req), req, "inboxMessageText") { it.text = req.need("text") } }
        r.post("/inbox/send/image/v3") { req -> Store.me(req).let { me -> send(me, req, "inboxMessageImage") { it.imageId = image(me, req) } } }
        r.post("/inbox/send/snapText/v3") { req -> send(Store.me(req), req, "inboxMessageSnapText") {
            it.text = req.need("text"); it.password = newPassword(); it.countdownSeconds = req.int("countdownSeconds") ?: 10
        } }
        r.post("/inbox/send/snapImage/v3") { req -> Store.me(req).let { me -> send(me, req, "inboxMessageSnapImage") {
            it.imageId = image(me, req); it.password = newPassword(); it.countdownSeconds = req.int("countdownSeconds") ?: 10
        } } }
        r.post("/inbox/send/screenCapture/v3") { req -> Store.me(req).let { me ->
            send(me, req, "inboxMessageScreenCaptureNotice") { it.text = "${me.name} took a screenshot" }
        } }
        r.get("/inbox/session/message/v3") { req ->
            val me = Store.me(req)
            // A conversation nobody has written in yet has no messages, not an error.
            var all = sessions[key(me.id, req.need("sessionId"))]?.messages.orEmpty().filter { me.id !in it.deletedFor }
            req.param("endCursor")?.let { c -> all = all.drop(all.indexOfFirst { it.id == c } + 1) } // only newer ones
            req.param("cursor")?.let { c -> all.indexOfFirst { it.id == c }.takeIf { it >= 0 }?.let { all = all.take(it) } } // older ones
            val list = all.takeLast(req.int("count") ?: 20)
            mapOf("list" to list.map { messageJson(it, me) }, "greetMessageCount" to unreadGreets(me),
                "nextCursorId" to if (all.size > list.size) list.first().id else null)
        }
        r.post("/inbox/message/snap/unpack") { req ->
            val me = Store.me(req)
            val m = sessions.values.flatMap { it.messages }.firstOrNull { it.id == req.need("messageId") && it.receiverId == me.id && it.password != null }
                ?: throw ApiError(ErrorCode.UserNotFound, "message not found")
            if (m.unpackedAt == null) { m.unpackedAt = now(); m.read = true }
            Connector.push(m.senderId, "MessageRead", mapOf("sessionId" to me.id, "messageId" to m.id, "messageIds" to listOf(m.id)))
            mapOf("list" to listOf(messageJson(m, me)))
        }
        r.post("/inbox/message/markRead/v2") { req ->
            val me = Store.me(req)
            val s = session(me, req.need("sessionId"))
            val ids = req.params("messageId").toSet()
            val read = s.messages.filter { it.receiverId == me.id && !it.read && (it.id in ids || req.bool("clearUnreadCount") == true) && it.password == null }
            read.forEach { it.read = true }
            if (req.bool("clearUnreadCount") == true) s.unread[me.id] = 0
            if (read.isNotEmpty()) Connector.push(s.other(me.id), "MessageRead",
                mapOf("sessionId" to me.id, "messageId" to read.last().id, "messageIds" to read.map { it.id }))
            emptyMap<String, Any>()
        }
        r.post("/v1/inbox/message/delete") { req ->
            val me = Store.me(req)
            session(me, req.need("sessionId")).messages.firstOrNull { it.id == req.need("messageId") }?.deletedFor?.add(me.id)
                ?: throw ApiError(ErrorCode.UserNotFound, "message not found")
            emptyMap<String, Any>()
        }
        r.post("/inbox/message/cancel") { req ->
            val me = Store.me(req)
            val m = sessions.values.flatMap { it.messages }.firstOrNull { it.id == req.need("messageId") && it.senderId == me.id }
                ?: throw ApiError(ErrorCode.UserNotFound, "message not found")
            if (now() - m.createdAt > 2 * 60_000) throw ApiError(ErrorCode.CannotSendMessage, "messages older than 2 minutes can't be recalled")
            m.cancel = true
            Connector.push(m.receiverId, "MessageCancel", mapOf("sessionId" to me.id, "messageId" to m.id))
            emptyMap<String, Any>()
        }

        // ---- inbox ContactService (the missing aloapp ContactAPI reads the same sessions) ----
        r.get("/group/session") { req ->
            val me = Store.me(req)
            val unmatchOnly = req.bool("unmatchOnly") == true
            val all = sessionsOf(me).map { sessionJson(it, me) }
            val unmatched = all.filter { it["type"] == "unmatchSession" }
            val rows = if (unmatchOnly) unmatched else all.filter { it["type"] != "unmatchSession" }.toMutableList().apply {
                if (unmatched.isNotEmpty()) add(0, unmatched.first() + mapOf("type" to "unmatchPlaceholderSession", "itemId" to "unmatch",
                    "unread" to unmatched.sumOf { it["unread"] as Int }))
                if (greets.any { it.toId == me.id && !it.deletedByReceiver }) add(0, mapOf("itemId" to "greet", "type" to "greetPlaceholderSession",
                    "sender" to Store.userJson(me, me), "unread" to unreadGreets(me), "exposure" to false, "updateTimeMillis" to now()))
            }
            val (list, next) = Store.page(rows, req.param("cursor"), req.int("count") ?: 21) { it["itemId"] as String }
            mapOf("greetMessageCount" to unreadGreets(me), "messageCount" to sessionsOf(me).sumOf { it.unread[me.id] ?: 0 },
                "nextCursorId" to next, "list" to list, "hasPrivilege" to false)
        }
        r.get("/inbox/session/get/v3") { req ->
            val me = Store.me(req)
            mapOf("greetMessageCount" to unreadGreets(me), "messageCount" to sessionsOf(me).sumOf { it.unread[me.id] ?: 0 }, "hasPrivilege" to false,
                "list" to listOf(sessionJson(session(me, req.need("sessionId")), me)))
        }
        r.post("/v1/inbox/session/delete") { req ->
            val me = Store.me(req)
            session(me, req.need("id")).apply { deletedFor.add(me.id); unread[me.id] = 0; messages.forEach { it.deletedFor.add(me.id) } }
            emptyMap<String, Any>()
        }
        r.post("/inbox/session/clearUnread/v2") { req -> Store.me(req).let { session(it, req.need("sessionId")).unread[it.id] = 0 }; emptyMap<String, Any>() }
        r.post("/inbox/session/unmatch/close") { req ->
            val me = Store.me(req)
            sessionsOf(me).filter { !Store.match(it.a, it.b) }.forEach { it.unread[me.id] = 0 }; emptyMap<String, Any>()
        }

        // ---- GreetSettingService, UserSettingService ----
        r.get("/v1/user/setting/greet") { req -> greetSetting(Store.me(req)) }
        r.post("/v1/user/setting/greet") { req ->
            val setting = greetSetting(Store.me(req))
            req.bool("openGreet")?.let { setting["openGreetMessage"] = it }
            req.bool("openGreetPush")?.let { setting["openGreetMessagePush"] = it }
            emptyMap<String, Any>()
        }
        r.post("/greet/delAllRecv") { req -> Store.me(req).let { me -> greets.filter { it.toId == me.id }.forEach { it.deletedByReceiver = true } }; emptyMap<String, Any>() }
        r.post("/greet/delAllSend") { req -> Store.me(req).let { me -> greets.filter { it.fromId == me.id }.forEach { it.deletedBySender = true } }; emptyMap<String, Any>() }
        r.post("/greet/send/v3/imageText") { req ->
            val me = Store.me(req)
            val to = Store.user(req.need("toUserId"))
            if (to === me || Store.blocked(me.id, to.id) || greetSetting(to)["openGreetMessage"] == false) {
                throw ApiError(ErrorCode.CannotSendMessage, "this user doesn't take greets")
            }
            val imageId = req.file()?.let { Store.upload(me.id, it.bytes, false).id }
                ?: req.param("imageId")?.takeIf { Store.uploads[it]?.video == false } ?: throw ApiError(ErrorCode.BadRequest, "a greet needs an image")
            val g = Greet(Store.nextId("g"), me.id, to.id, req.param("text") ?: "", imageId, req.param("source") ?: "Nearby").also { greets.add(it) }
            mapOf("greetMessage" to greetJson(g, me))
        }
        // Greet lists, for the missing GreetListService, SendGreetListService and GreetService.
        r.get("/greet/list") { req ->
            val me = Store.me(req)
            val (list, next) = Store.page(greets.filter { it.toId == me.id && !it.deletedByReceiver && !Store.blocked(me.id, it.fromId) }.reversed(),
                req.param("cursor"), req.int("count")) { it.id }
            mapOf("list" to list.map { greetJson(it, me) }, "nextCursorId" to next, "greetMessageCount" to unreadGreets(me))
        }
        r.get("/greet/send/list") { req ->
            val me = Store.me(req)
            val (list, next) = Store.page(greets.filter { it.fromId == me.id && !it.deletedBySender }.reversed(), req.param("cursor"), req.int("count")) { it.id }
            mapOf("list" to list.map { greetJson(it, me) }, "nextCursorId" to next)
        }
        r.post("/greet/delete") { req ->
            val me = Store.me(req)
            val g = greets.firstOrNull { it.id == req.need("id") && (it.toId == me.id || it.fromId == me.id) }
                ?: throw ApiError(ErrorCode.UserNotFound, "greet not found")
            if (g.toId == me.id) g.deletedByReceiver = true else g.deletedBySender = true
            emptyMap<String, Any>()
        }
        r.post("/greet/clearUnread") { req -> Store.me(req).let { me -> greets.filter { it.toId == me.id }.forEach { it.unread = false } }; emptyMap<String, Any>() }
    }
}
