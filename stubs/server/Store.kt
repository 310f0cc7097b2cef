// Stand-in for the app's API server (see StandInServer.kt): the one in-memory store that every
// domain file reads and writes, and the JSON views of users and media that they all send.
package stubserver

import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.imageio.ImageIO

/** The app's error codes (AlohaApiErrorCode), plus the few the app shows only by their message. */
object ErrorCode {
    const val BadRequest = 200400
    const val InvalidTicket = 200401
    const val UserNotFound = 200404
    const val UsernameUsed = 200409
    const val InvalidMobileVerifyCode = 200410
    const val ImproperNickName = 200411
    const val NickNameIsTooShort = 200412
    const val NickNameIsTooLong = 200413
    const val ImproperContent = 200414
    const val ServiceUnavailable = 200503
    const val BalanceNotEnough = 200518
    const val LiveShowIsOver = 200604
    const val NoCertification = 200605
    const val PayAlohaBalanceNotEnough = 200607
    const val ClosedAcceptConnection = 200607
    const val MaxConnectionLimit = 200608
    const val CannotWatchThisLiveShow = 200627
    const val MatchNoMoreData = 200702
    const val CannotSendMessage = 200706
}

fun now() = System.currentTimeMillis()

class User(val id: String) {
    var phone: String? = null
    var passwordMd5: String? = null
    var name: String? = null
    var summary: String? = null
    val avatarIds = mutableListOf<String>()
    var avatarVideoId: String? = null
    var avatarCoverId: String? = null
    val specs = LinkedHashMap<String, List<String>>() // spec item id -> values
    val createdAt = now()
    var activeAt = now()
    var latitude: Double? = null
    var longitude: Double? = null
    var lbsVisible = true
    var coins = 0L // only a test's own call (StandInServer.setCoins) raises it
    var vip = false // only a test's own call (StandInServer.setVip) sets it, as no purchase is ever paid
    var coinsSpent = 0L
    var privacyVersion: String? = null
    val settings = HashMap<String, Any?>() // greet, push, match filter and the like, by name
    val birthday: String? get() = specs["birthday"]?.firstOrNull()
    val profileIncomplete: Boolean get() = name == null || birthday == null || avatarIds.isEmpty()
    val age: Int?
        get() = birthday?.let { runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it) }.getOrNull() }?.let {
            val born = Calendar.getInstance().apply { time = it }
            val today = Calendar.getInstance()
            today.get(Calendar.YEAR) - born.get(Calendar.YEAR) -
                    (if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) 1 else 0)
        }
}

class Upload(val id: String, val ownerId: String?, val bytes: ByteArray, val video: Boolean, var width: Int, var height: Int)

class Post(val id: String, val userId: String, val video: Boolean) {
    val imageIds = mutableListOf<String>()
    var videoId: String? = null
    var coverId: String? = null
    var description: String? = null
    var venue: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var hashtagId: String? = null
    val tags = mutableListOf<MutableMap<String, Any?>>() // userTags of each image: index -> tag
    val likes = LinkedHashMap<String, Long>() // user id -> time
    val hiddenFor = HashSet<String>()
    val createdAt = now()
}

class Comment(val id: String, val postId: String, val userId: String, val content: String, val relatedCommentId: String?) {
    val createdAt = now()
}

class Notice(val id: String, val userId: String, val kind: String, val fromId: String, val postId: String? = null,
             val commentId: String? = null) {
    var unread = true
    val createdAt = now()
}

object Store {
    private var serial = 0L
    fun nextId(prefix: String) = "$prefix${++serial}"

    val users = LinkedHashMap<String, User>()
    val tickets = HashMap<String, String>() // ticket -> user id
    val smsCodes = HashMap<String, String>() // phone -> last code issued
    val alohas = LinkedHashMap<Pair<String, String>, Long>() // (from, to) -> time
    val nopes = HashSet<Pair<String, String>>()
    val blocks = LinkedHashMap<Pair<String, String>, Long>()
    val reports = mutableListOf<Map<String, String?>>()
    val uploads = HashMap<String, Upload>()
    val posts = LinkedHashMap<String, Post>()
    val comments = LinkedHashMap<String, Comment>()
    val notices = mutableListOf<Notice>()
    val activeReports = mutableListOf<Pair<String?, Long>>()

    /** The stand-in's own addresses: uploads and pages are served from www. */
    var www = "http://127.0.0.1"
    var connectorPort = 0

    fun clear() {
        listOf(users, tickets, smsCodes, alohas, blocks, uploads, posts, comments).forEach { it.clear() }
        nopes.clear(); reports.clear(); notices.clear(); activeReports.clear()
        Live.clear(); Inbox.clear(); Billing.clear(); Common.abTests.clear(); Common.abTestConfigs.clear(); Common.privacyVersion = null; Common.startupMedia.clear(); Common.release = null
    }

    fun user(id: String?): User = users[id] ?: throw ApiError(ErrorCode.UserNotFound, "user not found")

    /** The user the request's ticket names, or the app's invalid-ticket error. */
    fun me(request: Request): User =
        tickets[request.ticket]?.let { users[it] }?.also { it.activeAt = now() }
            ?: throw ApiError(ErrorCode.InvalidTicket, "please sign in again")

    fun blocked(a: String, b: String) = (a to b) in blocks || (b to a) in blocks
    fun aloha(from: String, to: String) = (from to to) in alohas
    fun match(a: String, b: String) = aloha(a, b) && aloha(b, a)

    fun issueCode(phone: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[phone] = code
        println("[stand-in] SMS code for $phone: $code")
        return code
    }

    fun checkCode(phone: String?, code: String?) {
        if (phone == null || code == null || smsCodes[phone] != code) throw ApiError(ErrorCode.InvalidMobileVerifyCode, "wrong verification code")
        smsCodes.remove(phone)
    }

    fun upload(ownerId: String?, bytes: ByteArray, video: Boolean, width: Int = 0, height: Int = 0): Upload {
        val image = if (video) null else runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        return Upload(nextId(if (video) "v" else "i"), ownerId, bytes, video, image?.width ?: width, image?.height ?: height)
            .also { uploads[it.id] = it }
    }

    /** A notice for userId, whose unread counts by list then go to the app over the connector (NewNotify). */
    fun notify(userId: String, kind: String, fromId: String, postId: String? = null, commentId: String? = null) {
        if (userId == fromId) return
        notices.add(Notice(nextId("n"), userId, kind, fromId, postId, commentId))
        Connector.push(userId, "NewNotify", Notify.newNotify(Notify.unread(userId)))
    }

    // ---- JSON views ----

    fun image(id: String?): Map<String, Any?>? = uploads[id]?.let {
        val url = "$www/file/${it.id}"
        mapOf("imageId" to it.id, "width" to it.width, "height" to it.height,
            "variants" to listOf(mapOf("width" to it.width, "height" to it.height, "url" to url)))
    }

    fun video(id: String?): Map<String, Any?>? = uploads[id]?.let {
        mapOf("videoId" to it.id, "width" to it.width, "height" to it.height, "url" to "$www/file/${it.id}")
    }

    /** A user as the viewer sees them (UserModel). */
    fun userJson(u: User, viewer: User?): Map<String, Any?> {
        val me = viewer?.id == u.id
        val hide = { key: String -> (u.settings["privacy"] as Map<*, *>?)?.get(key) == true }
        val distance = if (me || !hide("hideDistance")) distanceKm(viewer, u)?.let { String.format(Locale.US, "%.1f", it) } else null
        return mapOf(
            "id" to u.id, "name" to u.name, "nickname" to u.name, "me" to me,
            "avatarImage" to image(u.avatarIds.firstOrNull()),
            "avatarProfile" to u.avatarIds.map { mapOf("avatarImage" to image(it)) } +
                    listOfNotNull(video(u.avatarVideoId)?.let { mapOf("avatarVideo" to it, "avatarImage" to image(u.avatarCoverId)) }),
            "avatarFeeds" to u.avatarIds.mapNotNull { image(it) },
            "block" to (viewer != null && (viewer.id to u.id) in blocks),
            "aloha" to (viewer != null && aloha(viewer.id, u.id)),
            "alohaGet" to (viewer != null && aloha(u.id, viewer.id)),
            "match" to (viewer != null && match(viewer.id, u.id)),
            "vip" to u.vip, "annualVip" to false, "pro" to false,
            "canSendInboxMessage" to (viewer != null && !me && !blocked(viewer.id, u.id)),
            "profileIncomplete" to u.profileIncomplete,
            "onlineShowOpen" to (Live.openShowOf(u.id) != null),
            "summary" to u.summary, "userProfileSummaryInfo" to u.summary, "age" to u.age,
            "height" to u.specs["height"]?.firstOrNull(), "weight" to u.specs["weight"]?.firstOrNull(),
            "distanceKm" to distance,
            "activeTime" to u.activeAt.toString(),
            // The list lines; the privacy settings (a VIP's) hide the distance and the active time from others.
            "summaryInfo" to listOfNotNull(u.age?.let { "$it" }, u.specs["height"]?.firstOrNull()?.let { "${it}cm" }).joinToString(" · "),
            "activeInfo" to if (me || !hide("hideActiveTime")) "Active ${SimpleDateFormat("MM-dd HH:mm", Locale.US).format(u.activeAt)}" else null,
            "locationInfo" to distance?.let { "$it km" }, "showLocationIcon" to (distance != null),
            "alohaCount" to alohas.keys.count { it.first == u.id },
            "alohaGetCount" to alohas.keys.count { it.second == u.id },
            "postCount" to posts.values.count { it.userId == u.id },
            "viewerLevel" to (u.coinsSpent / 100).toInt(), "balance" to if (me) u.coins else null,
            "sumCommission" to Live.shows.values.filter { it.hostId == u.id }.sumOf { it.commission }.toString(), // a host's income
            "shareLink" to "$www/page/user/${u.id}", "shareTitle" to u.name, "reportData" to "user-${u.id}",
            "profileSpecList" to Accounts.specList(u)
        )
    }

    fun userJson(id: String, viewer: User?) = userJson(user(id), viewer)

    fun distanceKm(a: User?, b: User): Double? {
        val lat1 = a?.latitude ?: return null
        val lng1 = a.longitude ?: return null
        val lat2 = b.latitude ?: return null
        val lng2 = b.longitude ?: return null
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 6371 * 2 * Math.asin(Math.sqrt(h))
    }

    /** One page of a list, cut after the item whose id is the cursor. */
    fun <T> page(all: List<T>, cursor: String?, count: Int?, id: (T) -> String): Pair<List<T>, String?> {
        val start = cursor?.takeIf { it.isNotEmpty() }?.let { c -> all.indexOfFirst { id(it) == c }.let { if (it < 0) all.size else it + 1 } } ?: 0
        val size = (count ?: 20).coerceAtLeast(1)
        val list = all.drop(start).take(size)
        return list to (if (start + size < all.size) list.lastOrNull()?.let(id) else null)
    }
}
