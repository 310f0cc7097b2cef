// Stand-in for the app's API server (see StandInServer.kt): notifications and push settings.
// NotifyService (aloha, comment/mention and like notifications), PushService (device tokens;
// nothing is delivered to a device) and NewPushServices (the push setting screens).
package stubserver

object Notify {

    private val momentKinds = setOf("PostComment", "PostCommentReplyOnMyPost", "PostCommentReplyOnOthersPost", "PostTag", "Announce")

    /** The three notification lists, by the type each reply names and clearNotify takes back. */
    private val categories = mapOf("aloha" to setOf("aloha", "match"), "moment" to momentKinds, "like" to setOf("PostLike"))

    private fun list(me: User, req: Request, category: String, view: (Notice) -> Map<String, Any?>?): Map<String, Any?> {
        val all = Store.notices.filter { it.userId == me.id && it.kind in categories.getValue(category) && !Store.blocked(me.id, it.fromId) }.reversed()
        val (list, next) = Store.page(all, req.param("cursor"), req.int("count") ?: 30) { it.id }
        return mapOf("list" to list.mapNotNull(view), "type" to category, "nextCursorId" to next)
    }

    private fun dynamic(me: User, n: Notice): Map<String, Any?>? {
        val post = Store.posts[n.postId] ?: return null
        val comment = Store.comments[n.commentId]
        return mapOf("type" to n.kind, "fromUser" to Store.userJson(n.fromId, me), "post" to Feed.feedJson(post, me), "unread" to n.unread,
            "comment" to comment?.let { Feed.commentJson(it, me) }, "createTime" to n.createdAt,
            "recentComments" to Store.comments.values.filter { it.postId == post.id }.takeLast(3).map { Feed.commentJson(it, me) })
    }

    /** Unread counts by list, for the app's badges. */
    fun unread(userId: String) = categories.mapValues { (_, kinds) -> Store.notices.count { it.userId == userId && it.unread && it.kind in kinds } }

    /** The body of the connector's NewNotify: these unread counts by list, as text. */
    fun newNotify(unread: Map<String, Int>) = mapOf("entity" to unread.mapValues { "${it.value}" })

    @Suppress("UNCHECKED_CAST")
    private fun push(me: User) = me.settings.getOrPut("push") {
        hashMapOf<String, Any?>("pushEnable" to true, "pushSound" to true, "pushSafeMode" to false, "pushLiveShow" to true,
            "pushPauseLabelId" to 0, "anchors" to HashMap<String, Boolean>(), "tokens" to HashSet<String>(), "systemOpen" to true)
    } as HashMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun liveShowSetting(me: User): Map<String, Any?> {
        val p = push(me)
        val anchors = p["anchors"] as HashMap<String, Boolean>
        val followed = Store.alohas.keys.filter { it.first == me.id }.map { it.second }
        return mapOf("pushLiveShow" to p["pushLiveShow"], "anchorList" to followed.map { Store.user(it) }.map { u ->
            mapOf("user" to mapOf("userId" to u.id, "id" to u.id, "name" to u.name, "nickname" to u.name, "vip" to false,
                "annualVip" to false, "avatarImage" to Store.image(u.avatarIds.firstOrNull())), "sendPush" to (anchors[u.id] ?: true))
        })
    }

    private fun pushSetting(me: User) = push(me).let { mapOf("pushEnable" to it["pushEnable"], "pushSound" to it["pushSound"],
        "pushSafeMode" to it["pushSafeMode"], "pushStartTime" to it["pushStartTime"], "pushEndTime" to it["pushEndTime"],
        "pushPauseLabelId" to it["pushPauseLabelId"], "pushLiveShow" to it["pushLiveShow"], "pushLabels" to pauseLabels) }

    /** The pauses the user may pick: the first (no id, sent as 0) ends a pause. */
    private val pauseLabels = listOf(mapOf("id" to null, "label" to "Resume notifications"),
        mapOf("id" to 1, "label" to "Pause for 1 hour"), mapOf("id" to 2, "label" to "Pause for 8 hours"), mapOf("id" to 3, "label" to "Pause for 24 hours"))

    @Suppress("UNCHECKED_CAST")
    fun register(r: Router) {
        r.get("/feed/notify/aloha") { req -> Store.me(req).let { me -> list(me, req, "aloha") {
            mapOf("fromUser" to Store.userJson(it.fromId, me), "type" to it.kind, "unread" to it.unread, "createTimeMillis" to it.createdAt)
        } } }
        r.get("/feed/notify/-aloha-like") { req -> Store.me(req).let { me -> list(me, req, "moment") { dynamic(me, it) } } }
        r.get("/feed/notify/post-like") { req -> Store.me(req).let { me -> list(me, req, "like") { dynamic(me, it) } } }
        r.post("/feed/notify/read") { req ->
            val me = Store.me(req)
            val kinds = categories[req.param("type")] ?: categories.values.flatten().toSet()
            Store.notices.filter { it.userId == me.id && it.kind in kinds }.forEach { it.unread = false }
            emptyMap<String, Any>()
        }

        // ---- PushService ----
        r.post("/v1/user/push/bind/android/alo") { req -> (push(Store.me(req))["tokens"] as HashSet<String>).add(req.need("token")); emptyMap<String, Any>() }
        r.post("/push/bind/device/xinge") { req -> (push(Store.me(req))["tokens"] as HashSet<String>).add(req.need("token")); emptyMap<String, Any>() }
        r.post("/v1/user/push/unbind/android/alo") { req -> (push(Store.me(req))["tokens"] as HashSet<String>).remove(req.need("token")); emptyMap<String, Any>() }
        r.post("/client/setting/push-switch-status") { req -> push(Store.me(req))["systemOpen"] = req.bool("open"); emptyMap<String, Any>() }

        // ---- NewPushServices ----
        r.get("/push/setting") { req -> pushSetting(Store.me(req)) }
        r.post("/push/setting/edit") { req -> Store.me(req).let { push(it)["pushEnable"] = req.bool("pushEnable"); pushSetting(it) } }
        r.post("/push/setting/sound") { req -> push(Store.me(req))["pushSound"] = req.bool("pushAlohaSound"); emptyMap<String, Any>() }
        r.post("/push/setting/safe") { req ->
            val p = push(Store.me(req))
            p["pushSafeMode"] = req.bool("pushSafeMode"); p["pushStartTime"] = req.long("pushStartTime"); p["pushEndTime"] = req.long("pushEndTime")
            mapOf("pushSafeMode" to p["pushSafeMode"], "pushStartTime" to p["pushStartTime"], "pushEndTime" to p["pushEndTime"])
        }
        r.post("/push/setting/pause") { req -> Store.me(req).let { push(it)["pushPauseLabelId"] = req.int("pushPauseLabelId"); pushSetting(it) } }
        r.post("/push/setting/push/edit") { req ->
            val p = push(Store.me(req))
            req.names.forEach { name -> p["switch.$name"] = req.bool(name) }
            emptyMap<String, Any>()
        }
        r.get("/push/setting/live") { req -> liveShowSetting(Store.me(req)) }
        r.post("/push/setting/live/edit") { req -> push(Store.me(req))["pushLiveShow"] = req.bool("pushLiveShow"); emptyMap<String, Any>() }
        r.post("/push/setting/live/single") { req ->
            ((push(Store.me(req))["anchors"]) as HashMap<String, Boolean>)[req.need("userId")] = req.bool("pushEnable") ?: true
            emptyMap<String, Any>()
        }
        r.post("/push/setting/live/batch") { req ->
            val me = Store.me(req)
            val anchors = push(me)["anchors"] as HashMap<String, Boolean>
            val enable = req.bool("pushEnable") ?: true
            Store.alohas.keys.filter { it.first == me.id }.forEach { anchors[it.second] = enable }
            liveShowSetting(me)
        }
    }
}
