// Stand-in for the app's API server (see StandInServer.kt): live shows. LiveShowService (lists,
// open/close, enter/leave, comments, gifts against the coin balance, co-hosting, PK, shares,
// mini profiles). Room events go to everyone in the room over the connector. The video itself
// is the streaming SDK's (a stand-in in stubs/sdk); the stream fields are only names here.
package stubserver

import java.util.UUID

class Show(val id: String, val hostId: String, val title: String, val coverId: String?, val accompanyOf: String? = null) {
    val startedAt = now()
    var endedAt: Long? = null
    val viewers = LinkedHashSet<String>()
    val allViewers = HashSet<String>()
    val comments = mutableListOf<Map<String, Any?>>()
    val giftsBySender = LinkedHashMap<Pair<String, String>, Int>() // (sender, gift) -> count
    var commission = 0L
    var newFans = 0
    val requests = LinkedHashMap<String, String>() // request id -> user id
    var closeRequests = false
    var accompanyId: String? = null
    var pkId: String? = null
    val banned = HashSet<String>()
    var shares = 0
    val salt: String = UUID.randomUUID().toString().replace("-", "")
    var device: String? = null // the guid of the device that streams it (the app's liveStreamSupplierId)
    val requestDevices = HashMap<String, String?>() // co-host request: user id -> the guid of the device that asked
}

class Pk(val id: String, val a: String, val b: String) {
    val accepted = HashSet<String>()
    var startedAt: Long? = null
    val values = linkedMapOf(a to 0f, b to 0f)
    fun other(showId: String) = if (showId == a) b else a
}

class Gift(val id: String, val name: String, val price: Int, val rush: Boolean)

object Live {
    val shows = LinkedHashMap<String, Show>()
    val pks = HashMap<String, Pk>()
    val gifts = listOf(Gift("gift1", "Rose", 1, true), Gift("gift2", "Heart", 10, true), Gift("gift3", "Crown", 100, false))
    /** Users whose identity is verified, which co-hosting needs: none, unless a test's own call adds one (identity checks never pass here). */
    val certified = HashSet<String>()
    private const val PK_MILLIS = 5 * 60_000L
    private const val BARRAGE_PRICE = 1

    /** Share statistics as the app reports them: (user, show, channel); the show is null for a share before going live. */
    val shareStats = mutableListOf<Triple<String, String?, String?>>()

    fun clear() { shows.clear(); pks.clear(); certified.clear(); shareStats.clear() }

    private fun certifiedOnly(me: User) = me.also { if (it.id !in certified) throw ApiError(ErrorCode.NoCertification, "verify your identity first") }

    fun openShowOf(userId: String) = shows.values.lastOrNull { it.hostId == userId && it.endedAt == null && it.accompanyOf == null }

    private fun show(id: String?, open: Boolean = true): Show {
        val s = shows[id] ?: throw ApiError(ErrorCode.UserNotFound, "live show not found")
        if (open && s.endedAt != null) throw ApiError(ErrorCode.LiveShowIsOver, "this live show is over")
        return s
    }

    private fun hosted(me: User, id: String?) = show(id).also { if (it.hostId != me.id) throw ApiError(ErrorCode.BadRequest, "not your live show") }

    private fun giftJson(g: Gift) = mapOf("itemId" to g.id, "price" to g.price, "name" to g.name, "showInGiftBox" to true, "freeChance" to 0,
        "rushEnable" to g.rush, "showInCommentArea" to true, "image" to mapOf("imageId" to g.id, "width" to 0, "height" to 0, "variants" to emptyList<Any>()))

    fun showJson(s: Show, viewer: User?): Map<String, Any?> = mapOf("itemId" to s.id, "user" to Store.userJson(s.hostId, viewer),
        "title" to s.title, "coverImage" to Store.image(s.coverId), "viewerCount" to s.viewers.size.toString(), "locationInfo" to "",
        "channelId" to "channel-${s.accompanyOf ?: s.id}", "streamId" to "stream-${s.id}", "appId" to 0L, "appSign" to "", "salt" to s.salt,
        "useTestEnv" to true, "mine" to (viewer?.id == s.hostId), "isObsStream" to false, "liveStreamSupplierId" to (s.device ?: "zego"),
        "barrageEnabled" to true, "anchorCanConnectLive" to !s.closeRequests, "barrageHintText" to "$BARRAGE_PRICE coin a barrage",
        "connectLive" to listOfNotNull(shows[s.accompanyId]?.takeIf { it.endedAt == null }?.let { showJson(it, viewer) }),
        "pkingInfo" to pks[s.pkId]?.takeIf { it.startedAt != null }?.let { pk ->
            mapOf("matchId" to pk.id, "balance" to (pk.values[s.id] ?: 0f), "chatting" to false,
                "countdownMillis" to (pk.startedAt!! + PK_MILLIS - now()).coerceAtLeast(0))
        })

    private fun result(s: Show, me: User) = mapOf("liveShow" to showJson(s, me),
        "pkLiveShow" to pks[s.pkId]?.takeIf { it.startedAt != null }?.let { showJson(show(it.other(s.id), false), me) },
        "recentComments" to s.comments.takeLast(20), "balance" to me.coins, "giftList" to gifts.map { giftJson(it) })

    /** Sends a room event to the host, the co-host and every viewer, with the room's counts. */
    private fun room(s: Show, type: String, body: Map<String, Any?>, except: String? = null) {
        val base = mapOf("liveShowId" to s.id, "viewerCount" to s.viewers.size.toString(), "commission" to s.commission.toString())
        (listOf(s.hostId) + listOfNotNull(shows[s.accompanyId]?.hostId) + s.viewers).distinct().filter { it != except }
            .forEach { Connector.push(it, type, base + body) }
    }

    private fun end(s: Show) {
        if (s.endedAt != null) return
        s.endedAt = now()
        shows[s.accompanyId]?.let { end(it) }
        room(s, "LiveShowEnd", mapOf("entity" to mapOf("message" to "The live show is over", "style" to "normal")), s.hostId)
        s.viewers.clear()
    }

    private fun list(me: User, req: Request, shows: List<Show>, follow: Boolean = false): Map<String, Any?> {
        val (list, next) = Store.page(shows, req.param("cursor"), req.int("count") ?: 30) { it.id }
        return mapOf("list" to list.map { showJson(it, me) }, "nextCursorId" to next, "ad" to emptyList<Any>(), "moreFollow" to false,
            "followList" to if (follow) open(me).filter { Store.aloha(me.id, it.hostId) }.map { showJson(it, me) } else null)
    }

    private fun open(me: User) = shows.values.filter { it.endedAt == null && it.accompanyOf == null && !Store.blocked(me.id, it.hostId) }
        .sortedByDescending { it.viewers.size }

    /** Offers a PK battle to the hosts of two open shows (the server pairs hosts; tests call this). */
    fun offerPk(a: String, b: String): String {
        val pk = Pk(Store.nextId("pk"), show(a).id, show(b).id).also { pks[it.id] = it }
        listOf(a, b).forEach { Connector.push(show(it).hostId, "LivePkMatch", mapOf("liveShowId" to it, "entity" to mapOf("matchId" to pk.id))) }
        return pk.id
    }

    private fun endPk(pk: Pk) {
        pks.remove(pk.id)
        val best = pk.values.values.maxOrNull()
        listOf(pk.a, pk.b).mapNotNull { shows[it] }.forEach { s ->
            s.pkId = null
            room(s, "LivePkEnd", mapOf("entity" to mapOf("matchId" to pk.id, "resultUrl" to "${Store.www}/page/pk/${pk.id}",
                "winnerLiveShowIds" to pk.values.filter { it.value == best && pk.startedAt != null }.keys.toList())))
        }
    }

    fun register(r: Router) {
        r.get("/live/check") { req -> Store.me(req).let { if (it.profileIncomplete) throw ApiError(ErrorCode.BadRequest, "complete your profile first") }; emptyMap<String, Any>() }
        r.post("/live/reserve") { req -> Store.me(req).let { mapOf("user" to Store.userJson(it, it)) } }
        r.post("/live/open/v3") { req ->
            val me = Store.me(req)
            openShowOf(me.id)?.let { end(it) }
            val s = Show(Store.nextId("l"), me.id, req.param("title") ?: "${me.name}'s live", req.param("imageId") ?: me.avatarIds.firstOrNull())
            s.device = req.guid
            shows[s.id] = s
            result(s, me)
        }
        r.post("/live/close") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"), false).also { if (it.hostId != me.id) throw ApiError(ErrorCode.BadRequest, "not your live show") }
            end(s)
            mapOf("summary" to mapOf("viewers" to s.allViewers.size, "newCommission" to s.commission.toString(), "newFans" to s.newFans,
                "liveDurationMillis" to (s.endedAt!! - s.startedAt)))
        }
        r.get("/live/info/v3") { req -> Store.me(req).let { me -> result(show(req.need("liveShowId")), me) } }
        r.post("/live/view/v3") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"))
            if (Store.blocked(me.id, s.hostId)) throw ApiError(ErrorCode.CannotWatchThisLiveShow, "you can't watch this live show")
            if (req.bool("onlyReturnView") != true && me.id != s.hostId && s.viewers.add(me.id)) {
                s.allViewers.add(me.id)
                room(s, "ViewerEnter", mapOf("entity" to mapOf("user" to com.google.gson.Gson().toJson(Store.userJson(me, null)),
                    "type" to "normal", "message" to "${me.name} came in", "aloha" to Store.aloha(me.id, s.hostId), "direction" to "L2R")), me.id)
            }
            result(s, me)
        }
        r.post("/live/view/leave") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"), false)
            if (s.viewers.remove(me.id)) room(s, "ViewerLeave", mapOf("entity" to mapOf("userId" to me.id)))
            s.requests.values.remove(me.id)
            emptyMap<String, Any>()
        }
        r.post("/live/comment") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"))
            if (me.id in s.banned) throw ApiError(ErrorCode.CannotSendMessage, "the host has muted you")
            val barrage = req.bool("isBarrage") == true
            if (barrage) {
                if (me.coins < BARRAGE_PRICE) throw ApiError(ErrorCode.BalanceNotEnough, "not enough coins")
                me.coins -= BARRAGE_PRICE; me.coinsSpent += BARRAGE_PRICE; s.commission += BARRAGE_PRICE
            }
            val id = Store.nextId("lc")
            val comment = mapOf("id" to id, "itemId" to id, "user" to Store.userJson(me, null), "message" to req.need("message"),
                "barrage" to barrage, "reportData" to id)
            s.comments.add(comment)
            room(s, "NewComment", mapOf("entity" to comment))
            mapOf("comment" to comment, "balance" to me.coins, "barrageHintText" to "$BARRAGE_PRICE coin a barrage")
        }
        r.post("/live/gift") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"))
            val gift = gifts.firstOrNull { it.id == req.param("giftId") } ?: throw ApiError(ErrorCode.BadRequest, "no such gift")
            if (me.coins < gift.price) throw ApiError(ErrorCode.BalanceNotEnough, "not enough coins")
            me.coins -= gift.price; me.coinsSpent += gift.price
            s.commission += gift.price
            val key = me.id to gift.id
            s.giftsBySender[key] = (s.giftsBySender[key] ?: 0) + 1
            room(s, "NewGift", mapOf("entity" to mapOf("sender" to Store.userJson(me, null), "gift" to giftJson(gift),
                "itemId" to Store.nextId("lg"), "rush" to (req.bool("rush") == true), "rushId" to (req.param("rushId") ?: ""),
                "rushCounter" to s.giftsBySender[key], "desc" to "${me.name} sent ${gift.name}")))
            pks[s.pkId]?.takeIf { it.startedAt != null }?.let { pk ->
                pk.values[s.id] = (pk.values[s.id] ?: 0f) + gift.price
                listOf(pk.a, pk.b).forEach { id -> room(show(id), "LivePkUpdate", mapOf("entity" to mapOf("matchId" to pk.id, "pkValueMap" to pk.values))) }
            }
            mapOf("balance" to me.coins, "giftPackageAnimationEnabled" to false)
        }
        r.post("/recommend/live") { req -> Store.me(req).let { list(it, req, open(it), follow = true) } }
        r.post("/recommend/nearby") { req ->
            val me = Store.me(req)
            Accounts.locate(me, req)
            list(me, req, open(me).sortedBy { Store.distanceKm(me, Store.user(it.hostId)) ?: Double.MAX_VALUE })
        }
        r.post("/recommend/newbie") { req -> Store.me(req).let { me ->
            list(me, req, open(me).filter { now() - Store.user(it.hostId).createdAt < 7 * 24 * 3600_000L })
        } }
        r.post("/recommend/live/next") { req ->
            val me = Store.me(req)
            val viewed = req.params("viewed").toSet()
            mapOf("list" to open(me).filter { it.id !in viewed && it.hostId != me.id }.take(10).map { showJson(it, me) },
                "data" to req.param("data"), "ttl" to 60_000L)
        }
        r.get("/recommend/other") { req -> Store.me(req); emptyMap<String, Any>() }
        for (path in listOf("/live/share", "/live/share/stat", "/live/share/stat/click", "/live/share/back")) {
            r.post(path) { req ->
                val me = Store.me(req)
                if (path == "/live/share/stat") shareStats.add(Triple(me.id, req.param("liveShowId"), req.param("channel")))
                shows[req.param("liveShowId")]?.let { it.shares++ }; emptyMap<String, Any>()
            }
        }

        // ---- co-hosting ----
        r.post("/live/connect/request") { req ->
            val me = certifiedOnly(Store.me(req))
            val s = show(req.need("liveShowId"))
            if (s.closeRequests) throw ApiError(ErrorCode.ClosedAcceptConnection, "the host isn't taking co-hosts now")
            if (me.id !in s.requests.values) s.requests[Store.nextId("rq")] = me.id
            s.requestDevices[me.id] = req.guid
            Connector.push(s.hostId, "NewLiveConnectRequest", mapOf("liveShowId" to s.id, "entity" to mapOf("waitingToConnectCount" to s.requests.size)))
            mapOf("waitingToConnectCount" to s.requests.size)
        }
        r.post("/live/connect/request/cancel") { req -> show(req.need("liveShowId")).requests.values.remove(Store.me(req).id); emptyMap<String, Any>() }
        r.get("/live/connect/request/check") { req -> mapOf("hasRequest" to (certifiedOnly(Store.me(req)).id in show(req.need("liveShowId")).requests.values)) }
        r.post("/live/connect/request/close") { req -> hosted(Store.me(req), req.param("liveShowId")).closeRequests = req.bool("close") == true; emptyMap<String, Any>() }
        r.get("/live/connect/request/list") { req ->
            val s = hosted(Store.me(req), req.param("liveShowId"))
            mapOf("list" to s.requests.map { (id, userId) -> mapOf("id" to id, "user" to Store.userJson(userId, null)) },
                "waitingToConnectCount" to s.requests.size, "closeReceiveRequest" to s.closeRequests, "maxConnectCount" to 1)
        }
        r.post("/live/connect/accept") { req ->
            val me = Store.me(req)
            val s = hosted(me, req.param("liveShowId"))
            if (shows[s.accompanyId]?.endedAt == null && s.accompanyId != null) throw ApiError(ErrorCode.MaxConnectionLimit, "one co-host at a time")
            val userId = s.requests.remove(req.param("requestId")) ?: req.param("userId")?.takeIf { it in s.requests.values }
                ?: throw ApiError(ErrorCode.UserNotFound, "the request was withdrawn")
            s.requests.values.remove(userId)
            val co = Show(Store.nextId("l"), userId, s.title, null, s.id).also { shows[it.id] = it; s.accompanyId = it.id }
            co.device = s.requestDevices[userId]
            // The room learns of the co-host as the app reads it: the host's show, its connectLive holding the co-host's.
            room(s, "LiveConnectAccept", mapOf("entity" to showJson(s, null)), me.id)
            mapOf("liveShow" to showJson(s, me), "waitingToConnectCount" to s.requests.size)
        }
        r.post("/live/connect/accompany/start-push") { req ->
            Store.me(req)
            val s = show(req.need("liveShowId"))
            show(req.need("accompanyLiveId"))
            room(s, "LiveConnectPushStreamStart", mapOf("entity" to showJson(s, null)))
            emptyMap<String, Any>()
        }
        r.post("/live/connect/success") { req ->
            val s = hosted(Store.me(req), req.param("liveShowId"))
            if (req.bool("success") == false) shows[s.accompanyId]?.let { it.endedAt = now(); s.accompanyId = null }
            emptyMap<String, Any>()
        }
        r.post("/live/connect/close") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"), false)
            val co = shows[req.param("accompanyLiveShowId") ?: s.accompanyId]
            if (co == null || (me.id != s.hostId && me.id != co.hostId)) throw ApiError(ErrorCode.BadRequest, "no such co-host")
            co.endedAt = now(); s.accompanyId = null
            (listOf(co.hostId) + listOf(s.hostId) + s.viewers).distinct().forEach {
                Connector.push(it, "LiveConnectEnd", mapOf("liveShowId" to s.id, "entity" to mapOf("accompanyLiveShowId" to co.id)))
            }
            emptyMap<String, Any>()
        }
        // Places for RemoteStorage.ban/unBan, which BanUserAction calls and the tree doesn't hold.
        r.post("/live/ban") { req -> hosted(Store.me(req), req.param("liveShowId")).banned.add(req.need("userId")); emptyMap<String, Any>() }
        r.post("/live/unban") { req -> hosted(Store.me(req), req.param("liveShowId")).banned.remove(req.need("userId")); emptyMap<String, Any>() }
        r.post("/shake/live") { throw ApiError(ErrorCode.UserNotFound, "this shake is over") }

        // ---- PK ----
        r.get("/live/pk/info") { req ->
            val me = Store.me(req)
            val s = show(req.need("liveShowId"))
            mapOf("liveShow" to showJson(s, me), "pkLiveShow" to pks[s.pkId]?.let { showJson(show(it.other(s.id), false), me) })
        }
        r.post("/live/pk/match") { req ->
            val me = Store.me(req)
            val s = hosted(me, req.need("liveShowId"))
            val pk = pks[req.need("matchId")]?.takeIf { s.id == it.a || s.id == it.b } ?: throw ApiError(ErrorCode.UserNotFound, "this PK is over")
            if (req.bool("accept") != true) endPk(pk)
            else if (pk.accepted.add(s.id) && pk.accepted.size == 2) {
                pk.startedAt = now()
                listOf(pk.a, pk.b).forEach { id -> show(id).pkId = pk.id; room(show(id), "LivePkStart",
                    mapOf("entity" to mapOf("matchId" to pk.id, "countdownMillis" to PK_MILLIS))) }
            }
            emptyMap<String, Any>()
        }
        r.post("/live/pk/endPk") { req ->
            hosted(Store.me(req), req.need("liveShowId"))
            pks[req.need("matchId")]?.let { endPk(it) }; emptyMap<String, Any>()
        }
        r.post("/live/pk/endInteract") { req -> hosted(Store.me(req), req.need("liveShowId")); emptyMap<String, Any>() }

        // ---- people ----
        r.post("/live-recommend/users") { req ->
            val me = Store.me(req)
            val hosts = shows.values.map { it.hostId }.distinct().filter { it != me.id && !Store.aloha(me.id, it) && !Store.blocked(me.id, it) }
            val (list, next) = Store.page(hosts, req.param("cursor"), req.int("count") ?: 100) { it }
            mapOf("list" to list.mapIndexed { i, id -> val s = shows.values.last { it.hostId == id }
                mapOf("user" to Store.userJson(id, me), "startTime" to s.startedAt, "endTime" to (s.endedAt ?: 0L), "creatTime" to s.startedAt,
                    "position" to i, "type" to "live") }, "nextCursorId" to next)
        }
        r.post("/live-recommend/users/aloha") { req -> Store.me(req).let { me -> req.params("ids").forEach { Accounts.like(me, Store.user(it)) } }; emptyMap<String, Any>() }
        r.get("/live/seat") { req ->
            val s = show(req.param("liveShowId"), false)
            mapOf("list" to s.giftsBySender.entries.groupBy { it.key.first }
                .mapValues { (_, e) -> e.sumOf { gifts.first { g -> g.id == it.key.second }.price * it.value } }
                .entries.sortedByDescending { it.value }.take(3).map { mapOf("user" to Store.userJson(it.key, null)) })
        }
        r.get("/visitor/live-record") { req -> Store.me(req); emptyMap<String, Any>() }
        r.get("/user/profile-info") { req ->
            val me = Store.me(req)
            val u = Store.user(req.need("userId"))
            mapOf("user" to Store.userJson(u, me), "firstTagList" to emptyList<Any>(), "secondTagList" to emptyList<Any>(),
                "actionList" to if (u === me) emptyList() else listOf(mapOf("type" to "Aloha"), mapOf("type" to "PayAloha", "price" to Accounts.PAY_ALOHA_PRICE)),
                "popularFeedList" to Store.posts.values.filter { it.userId == u.id }.reversed().take(3).map { p ->
                    mapOf("type" to if (p.video) "VideoPost" else "ImagePost", "description" to p.description, "video" to Store.video(p.videoId),
                        "image" to Store.image(p.coverId ?: p.imageIds.first()))
                })
        }
        r.get("/billing/gift/live-show") { req ->
            val s = show(req.need("liveShowId"), false)
            val all = s.giftsBySender.entries.toList().reversed()
            val (list, next) = Store.page(all, req.param("cursor"), req.int("count")) { "${it.key.first}:${it.key.second}" }
            mapOf("list" to list.map { e -> mapOf("gift" to giftJson(gifts.first { it.id == e.key.second }), "count" to e.value,
                "sender" to Store.userJson(e.key.first, null)) }, "nextCursorId" to next)
        }
    }

    /** A new fan of a host who is live counts for that show's summary. */
    fun onAloha(hostId: String) { openShowOf(hostId)?.let { it.newFans++ } }
}
