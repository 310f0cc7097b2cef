// Stand-in for the app's API server (see StandInServer.kt): accounts and users. ConnectService
// (register, login by password or SMS code), UserService (profile, avatars, alohas, blocks,
// account security, unlock), MatchService and SearchService. SMS codes are printed, never sent.
package stubserver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

object Accounts {

    /** The profile questions: itemId, name, type, unit, bounds and options. */
    private val specItems = listOf(
        listOf("birthday", "Birthday", "date", null, "1940-01-01", null, true),
        listOf("height", "Height", "number", "cm", "140", "220", true),
        listOf("weight", "Weight", "number", "kg", "35", "150", false),
        listOf("region", "Region", "region", null, null, null, true),
        listOf("job", "Job", "text", null, "0", "30", false),
        listOf("interests", "Interests", "checkbox", null, "0", "3", false)
    )
    private val interestOptions = listOf("Music", "Travel", "Sports", "Food", "Movies")

    /** The region tree the pickers list: countries over their provinces and cities, each "code name". */
    private val regionTree = mapOf("CN China" to listOf("CN-BJ Beijing", "CN-SH Shanghai", "CN-GD Guangdong", "CN-SC Sichuan"),
        "JP Japan" to listOf("JP-13 Tokyo", "JP-27 Osaka"), "US United States" to listOf("US-CA California", "US-NY New York"))

    /** A region's code -> its names, country first. */
    private val regionNames = regionTree.flatMap { (country, subs) -> subs.map { it.substringBefore(' ') to listOf(country, it).map { n -> n.substringAfter(' ') } } }.toMap()

    private fun regionJson(region: String, subs: List<String>?): Map<String, Any?> =
        mapOf("code" to region.substringBefore(' '), "name" to region.substringAfter(' '), "regions" to subs?.map { regionJson(it, null) })

    /** The games the Me tab lists: title and line. */
    private val games = listOf("Lucky Wheel" to "Spin once a day", "Guess the Song" to "Play with friends")

    private fun privacy(me: User) = (me.settings["privacy"] as Map<*, *>?) ?: mapOf("hideDistance" to false, "hideActiveTime" to false)

    fun specList(u: User?): List<Map<String, Any?>> = specItems.map { item ->
        val id = item[0] as String
        val values = u?.specs?.get(id)
        val maxValue = item[5] as String? ?: if (id == "birthday") adultBirthdayLimit() else ""
        mapOf("itemId" to id, "name" to item[1], "type" to item[2], "unit" to item[3], "minValue" to (item[4] ?: ""),
            "maxValue" to maxValue, "primary" to item[6], "valueList" to values, "labelList" to values,
            "displayName" to values?.joinToString(",") { regionNames[it]?.last() ?: it }?.let { it + (item[3] ?: "") },
            "options" to if (id == "interests") interestOptions.map {
                mapOf("checked" to (values?.contains(it) == true), "label" to it, "value" to it)
            } else null)
    }

    private fun adultBirthdayLimit(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.time)

    /** "+86 138..." and "138..." name one phone; a number with no area code is taken as +86. */
    fun phone(number: String?): String? {
        val n = number?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return if (n.startsWith("+")) n.replace(" ", "") else "+86" + n.replace(" ", "")
    }

    private fun byPhone(number: String?) = phone(number)?.let { p -> Store.users.values.firstOrNull { it.phone == p } }

    private fun signIn(u: User): Map<String, Any?> {
        val ticket = UUID.randomUUID().toString()
        Store.tickets[ticket] = u.id
        return mapOf("t" to ticket, "user" to Store.userJson(u, u))
    }

    private fun newUser(phone: String?, passwordMd5: String?) =
        User(Store.nextId("u")).also { it.phone = phone; it.passwordMd5 = passwordMd5; Store.users[it.id] = it }

    private fun checkName(name: String, me: User) {
        when {
            name.trim().length < 2 -> throw ApiError(ErrorCode.NickNameIsTooShort, "nickname is too short")
            name.length > 20 -> throw ApiError(ErrorCode.NickNameIsTooLong, "nickname is too long")
            Store.users.values.any { it !== me && it.name == name } -> throw ApiError(ErrorCode.UsernameUsed, "nickname is taken")
        }
    }

    private fun mask(phone: String?) = phone?.let { if (it.length > 7) it.take(it.length - 8) + "****" + it.takeLast(4) else it }

    /** A user list page (UserMatchListResult) after the user lastUserId. */
    private fun userPage(me: User, ids: List<String>, lastUserId: String?, count: Int? = 20): Map<String, Any?> {
        val (list, next) = Store.page(ids, lastUserId, count) { it }
        return mapOf("list" to list.map { Store.userJson(it, me) }, "nextCursorId" to next,
            "newMatchCount" to ids.count { Store.match(me.id, it) }.toString())
    }

    private fun liked(me: User, byMe: Boolean, order: String): List<String> {
        val entries = Store.alohas.entries.filter { if (byMe) it.key.first == me.id else it.key.second == me.id }
            .map { (if (byMe) it.key.second else it.key.first) to it.value }.filter { !Store.blocked(me.id, it.first) }
        return when (order) {
            "active" -> entries.sortedByDescending { Store.user(it.first).activeAt }
            "closest" -> entries.sortedBy { Store.distanceKm(me, Store.user(it.first)) ?: Double.MAX_VALUE }
            else -> entries.sortedByDescending { it.second }
        }.map { it.first }
    }

    fun like(me: User, target: User) {
        if (Store.blocked(me.id, target.id)) throw ApiError(ErrorCode.UserNotFound, "user not found")
        if (Store.aloha(me.id, target.id)) return
        Store.alohas[me.id to target.id] = now()
        Store.nopes.remove(me.id to target.id)
        Live.onAloha(target.id)
        Store.notify(target.id, if (Store.match(me.id, target.id)) "match" else "aloha", me.id)
        if (Store.match(me.id, target.id)) {
            Store.notify(me.id, "match", target.id)
            listOf(me to target, target to me).forEach { (a, b) ->
                Connector.push(a.id, "NewNotify", mapOf("entity" to mapOf("type" to "NewMatch", "userId" to b.id,
                    "message" to "You and ${b.name} matched")))
            }
        }
    }

    fun register(r: Router) {
        // ---- ConnectService ----
        r.post("/user/register/get-code") { req ->
            val phone = phone(req.need("number"))!!
            if (byPhone(phone) != null) throw ApiError(ErrorCode.UsernameUsed, "this number is already registered")
            Store.issueCode(phone); emptyMap<String, Any>()
        }
        r.post("/user/auth/v3/code") { req -> Store.issueCode(phone(req.need("number"))!!); emptyMap<String, Any>() }
        val registerHandler = { req: Request ->
            val phone = phone(req.need("number"))!!
            if (byPhone(phone) != null) throw ApiError(ErrorCode.UsernameUsed, "this number is already registered")
            Store.checkCode(phone, req.param("code"))
            signIn(newUser(phone, req.need("passwordMd5")))
        }
        r.post("/user/register", registerHandler)
        r.post("/user/register/mobile/v3", registerHandler)
        r.post("/user/auth/v3") { req ->
            val code = req.param("code")
            if (!code.isNullOrEmpty()) { // SMS login: signs up a new number as well
                val phone = phone(req.need("account"))
                Store.checkCode(phone, code)
                signIn(byPhone(phone) ?: newUser(phone, null))
            } else {
                val account = req.need("account")
                val u = byPhone(account) ?: Store.users.values.firstOrNull { it.name == account }
                if (u == null || u.passwordMd5 == null || !u.passwordMd5.equals(req.param("passwordMd5"), true)) {
                    throw ApiError(ErrorCode.UserNotFound, "wrong account or password")
                }
                signIn(u)
            }
        }
        r.post("/connect/check") { req -> Store.me(req); emptyMap<String, Any>() }
        r.post("/connect/weibo/v2") { throw ApiError(ErrorCode.ServiceUnavailable, "Weibo sign-in is not available") }

        // ---- UserService: profile ----
        r.get("/user/profile/view") { req ->
            val me = Store.me(req)
            val u = Store.user(req.need("userId"))
            if (u !== me && (u.id to me.id) in Store.blocks) throw ApiError(ErrorCode.UserNotFound, "user not found")
            mapOf("user" to Store.userJson(u, me), "liveShow" to Live.openShowOf(u.id)?.let { mapOf("id" to it.id) })
        }
        r.get("/user/mini-profile") { req -> mapOf("user" to Store.userJson(req.need("userId"), Store.me(req))) }
        r.get("/user/rank") { req ->
            val me = Store.me(req)
            mapOf("rank1" to me.coinsSpent.toString(), "rank2" to (me.coinsSpent / 100).toInt(),
                "rank2Level" to "Lv${me.coinsSpent / 100}", "vip" to false, "annualVip" to false)
        }
        r.get("/user/profile/complement") { req -> Store.me(req).let { me -> mapOf("list" to specList(me).filter { it["itemId"] == "birthday" }) } }
        r.post("/user/profile/complement") { req ->
            val me = Store.me(req)
            req.param("name")?.let { checkName(it, me); me.name = it }
            req.param("avatarImageId")?.let { id ->
                if (Store.uploads[id]?.video != false) throw ApiError(ErrorCode.BadRequest, "no such image")
                me.avatarIds.remove(id); me.avatarIds.add(0, id)
            }
            specItems.forEach { item -> req.params(item[0] as String).takeIf { it.isNotEmpty() }?.let { me.specs[item[0] as String] = it } }
            emptyMap<String, Any>()
        }
        r.post("/user/profile/modify") { req ->
            val me = Store.me(req)
            req.param("name")?.let { checkName(it, me); me.name = it }
            req.param("summary")?.let {
                if (it.length > 500) throw ApiError(ErrorCode.ImproperContent, "description is too long")
                me.summary = it
            }
            mapOf("user" to Store.userJson(me, me))
        }
        r.post("/user/profile/check-name-birth") { req ->
            val me = Store.me(req)
            checkName(req.need("name"), me)
            runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(req.need("birthday")) }.getOrNull()
                ?: throw ApiError(ErrorCode.BadRequest, "birthday is not a date")
            if (req.need("birthday") > adultBirthdayLimit()) throw ApiError(ErrorCode.ImproperContent, "you must be 18 or older")
            emptyMap<String, Any>()
        }
        r.post("/user/avatar/multi-pro") { req ->
            val me = Store.me(req)
            val images = req.params("imageId").filter { it.isNotEmpty() }
            if (images.any { Store.uploads[it]?.video != false }) throw ApiError(ErrorCode.BadRequest, "no such image")
            me.avatarIds.clear(); me.avatarIds.addAll(images)
            me.avatarVideoId = req.param("videoId")?.takeIf { Store.uploads[it]?.video == true }
            me.avatarCoverId = req.param("coverId")?.takeIf { me.avatarVideoId != null && Store.uploads.containsKey(it) }
            mapOf("user" to Store.userJson(me, me))
        }

        // ---- UserService: alohas, lists, blocks ----
        r.post("/user/match/like") { req ->
            val me = Store.me(req)
            val target = Store.user(req.need("userId"))
            like(me, target)
            mapOf("user" to Store.userJson(target, me), "showChangeAvatarAlert" to me.avatarIds.isEmpty())
        }
        r.post("/user/match/dislike") { req ->
            val me = Store.me(req)
            val id = Store.user(req.need("userId")).id
            Store.alohas.remove(me.id to id); Store.nopes.add(me.id to id); emptyMap<String, Any>()
        }
        r.post("/user/aloha/pay") { req ->
            val me = Store.me(req)
            val target = Store.user(req.need("userId"))
            if (me.coins < PAY_ALOHA_PRICE) throw ApiError(ErrorCode.PayAlohaBalanceNotEnough, "not enough coins")
            me.coins -= PAY_ALOHA_PRICE; me.coinsSpent += PAY_ALOHA_PRICE
            like(me, target); emptyMap<String, Any>()
        }
        for (order in listOf("newest", "active", "closest")) {
            r.get("/user/match/liked/$order") { req -> Store.me(req).let { userPage(it, liked(it, true, order), req.param("lastUserId")) } }
            r.get("/user/match/liked-me/$order") { req -> Store.me(req).let { userPage(it, liked(it, false, order), req.param("lastUserId")) } }
        }
        r.get("/user/post/praise-users") { req ->
            val me = Store.me(req)
            val post = Feed.post(req.need("postId"))
            userPage(me, post.likes.entries.sortedByDescending { it.value }.map { it.key }, req.param("lastUserId"), req.int("count"))
        }
        r.get("/user/blacklist") { req ->
            val me = Store.me(req)
            userPage(me, Store.blocks.keys.filter { it.first == me.id }.map { it.second }.reversed(), req.param("lastUserId"))
        }
        r.post("/user/blacklist/block") { req ->
            val me = Store.me(req)
            val id = Store.user(req.need("userId")).id
            if (id != me.id) Store.blocks[me.id to id] = now()
            emptyMap<String, Any>()
        }
        r.post("/user/blacklist/unblock") { req -> Store.blocks.remove(Store.me(req).id to req.need("userId")); emptyMap<String, Any>() }

        // ---- UserService: account security ----
        r.get("/user/account") { req ->
            val me = Store.me(req)
            mapOf("accountLimited" to false, "passwordNeedReset" to (me.passwordMd5 == null),
                "phone" to mapOf("bind" to (me.phone != null), "name" to mask(me.phone)),
                "weixin" to mapOf("bind" to false, "name" to ""), "zhimaAuthPass" to false, "primaryPhone" to (me.phone != null))
        }
        r.post("/user/account/verify-code") { req ->
            Store.me(req)
            val phone = phone(req.need("phone"))!!
            if (byPhone(phone) != null) throw ApiError(ErrorCode.UsernameUsed, "this number is bound to another account")
            Store.issueCode(phone); emptyMap<String, Any>()
        }
        r.post("/user/account/bind-mobile") { req ->
            val me = Store.me(req)
            val phone = phone(req.need("phone"))!!
            Store.checkCode(phone, req.param("code"))
            me.phone = phone
            mapOf("message" to "bound to ${mask(phone)}")
        }
        r.post("/user/account/password/forget") { req ->
            val me = Store.me(req)
            Store.issueCode(me.phone ?: throw ApiError(ErrorCode.BadRequest, "no phone number is bound")); emptyMap<String, Any>()
        }
        r.post("/user/account/password/reset") { req ->
            val me = Store.me(req)
            val old = req.param("oldPassword")
            if (old != null) {
                if (me.passwordMd5 != null && !me.passwordMd5.equals(old, true)) throw ApiError(ErrorCode.UserNotFound, "wrong password")
            } else {
                Store.checkCode(me.phone, req.param("code"))
            }
            me.passwordMd5 = req.need("password"); emptyMap<String, Any>()
        }
        r.post("/user/account/password/verify") { req -> checkPassword(Store.me(req), req.param("password")); emptyMap<String, Any>() }
        r.post("/user/unlock/password") { req -> checkPassword(Store.me(req), req.param("password")); emptyMap<String, Any>() }
        r.post("/user/unlock/code") { req ->
            val me = Store.me(req)
            Store.issueCode(me.phone ?: throw ApiError(ErrorCode.BadRequest, "no phone number is bound"))
            mapOf("number" to mask(me.phone))
        }
        r.post("/user/unlock/code/verify") { req ->
            val me = Store.me(req)
            if (Store.smsCodes[me.phone] != req.param("code")) throw ApiError(ErrorCode.InvalidMobileVerifyCode, "wrong verification code")
            emptyMap<String, Any>()
        }
        r.post("/user/unlock/code/reset-password") { req ->
            val me = Store.me(req)
            Store.checkCode(me.phone, req.param("code"))
            me.passwordMd5 = req.need("password"); emptyMap<String, Any>()
        }
        // ---- UserService: the Me tab's games, the privacy settings (VIP only) ----
        r.get("/user/game/entrance") { req -> Store.me(req); mapOf("game" to games.map { (title, text) ->
            mapOf("title" to title, "description" to text, "url" to "${Store.www}/page/game/${title.lowercase().replace(' ', '-')}") }) }
        r.get("/user/setting/privacy") { req -> privacy(Store.me(req)) }
        r.post("/user/setting/privacy") { req ->
            val me = Store.me(req)
            if (!me.vip) throw ApiError(ErrorCode.BadRequest, "the privacy settings are for VIP members")
            me.settings["privacy"] = mapOf("hideDistance" to (req.bool("hideDistance") ?: false), "hideActiveTime" to (req.bool("hideActiveTime") ?: false))
            privacy(me)
        }
        r.post("/user/unauth") { req -> Store.tickets.remove(req.ticket); emptyMap<String, Any>() }

        // ---- MatchService ----
        r.get("/user/recommend/") { req ->
            val me = Store.me(req)
            val (minAge, maxAge) = ageRange(me)
            val list = Store.users.values.filter {
                it !== me && !it.profileIncomplete && !Store.aloha(me.id, it.id) && (me.id to it.id) !in Store.nopes &&
                        !Store.blocked(me.id, it.id) && (it.age ?: 0) in minAge..maxAge
            }.take(10)
            if (list.isEmpty()) throw ApiError(ErrorCode.MatchNoMoreData, "no more people to show")
            mapOf("list" to list.map { u ->
                mapOf("user" to Store.userJson(u, me), "recommendContext" to mapOf("expId" to "", "retrieveId" to me.id),
                    "postAvatars" to cardPhotos(u))
            })
        }
        r.get("/user/setting/match/v4") { req -> Store.me(req).let { locate(it, req); matchSetting(it) } }
        r.post("/user/setting/match/v4") { req ->
            val me = Store.me(req)
            locate(me, req)
            FILTERS.forEach { f -> req.params(f[0] as String).takeIf { it.isNotEmpty() }?.let { me.settings["filter." + f[0]] = it } }
            req.param("filterRegion")?.let { me.settings["filterRegion"] = it }
            req.bool("useRecommend")?.let { me.settings["useRecommend"] = it }
            matchSetting(me)
        }
        r.post("/nearby") { req ->
            val me = Store.me(req)
            locate(me, req)
            val all = Store.users.values.filter { it !== me && it.lbsVisible && it.latitude != null && !Store.blocked(me.id, it.id) }
                .sortedBy { Store.distanceKm(me, it) }
            val free = if (me.vip) all.size else NEARBY_FREE_COUNT // members see everyone
            val (list, next) = Store.page(all.take(free), req.param("cursor"), req.int("count")) { it.id }
            val hidden = all.drop(free)
            mapOf("list" to list.map { nearbyUser(me, it) }, "sameCityList" to emptyList<Any>(),
                "hideViewList" to hidden.map { mapOf("image" to Store.image(it.avatarIds.firstOrNull()), "distance" to distance(me, it)) },
                "nextCursorId" to next, "insufficient" to all.isEmpty(), "vipRequired" to hidden.isNotEmpty(), "findCount" to all.size,
                "message" to if (all.isEmpty()) "Nobody is near you right now" else "${all.size} people are near you: members see them all")
        }
        r.get("/nearby/user") { req ->
            val me = Store.me(req)
            val u = Store.user(req.need("userId"))
            mapOf("user" to mapOf("id" to u.id, "name" to u.name, "age" to (u.age ?: 0), "vip" to false, "annualVip" to false,
                "basicInfo" to listOfNotNull(u.age?.let { "$it" }, u.specs["height"]?.firstOrNull()?.let { "${it}cm" }).joinToString(" · "),
                "avatarFeeds" to u.avatarIds.mapNotNull { Store.image(it) }, "match" to Store.match(me.id, u.id), "aloha" to Store.aloha(me.id, u.id)),
                "postAvatars" to cardPhotos(u))
        }

        // ---- SearchService ----
        r.post("/search/user") { req ->
            val me = Store.me(req)
            val keyword = req.need("keyword")
            mapOf("keyword" to keyword, "list" to Store.users.values.filter {
                it !== me && it.name?.contains(keyword, true) == true && !Store.blocked(me.id, it.id)
            }.take(req.int("count") ?: 20).map { Store.userJson(it, me) })
        }
    }

    private fun checkPassword(me: User, md5: String?) {
        if (me.passwordMd5 == null || !me.passwordMd5.equals(md5, true)) throw ApiError(ErrorCode.UserNotFound, "wrong password")
    }

    fun locate(me: User, req: Request) {
        val lat = req.double("latitude") ?: return
        val lng = req.double("longitude") ?: return
        if (lat != 0.0 || lng != 0.0) { me.latitude = lat; me.longitude = lng }
    }

    /** The photos of a user's card: the avatars, then the latest image posts with their place and text. */
    private fun cardPhotos(u: User) = u.avatarIds.map { mapOf("image" to Store.image(it)) } +
            Store.posts.values.filter { it.userId == u.id && !it.video }.take(3)
                .map { mapOf("image" to Store.image(it.imageIds.first()), "venue" to it.venue, "description" to it.description) }

    private fun distance(me: User, u: User) = Store.distanceKm(me, u)?.let { String.format(Locale.US, "%.1fkm", it) } ?: ""

    private fun nearbyUser(me: User, u: User) = mapOf("id" to u.id, "vip" to false, "annualVip" to false,
        "avatarImage" to Store.image(u.avatarIds.firstOrNull()), "name" to u.name, "distance" to distance(me, u))

    /** key, name, type, unit, min, max; checkbox values */
    private val FILTERS = listOf(listOf("filterAge", "Age", "range", "", 18, 60), listOf("filterHeight", "Height", "range", "cm", 140, 220),
        listOf("filterWeight", "Weight", "range", "kg", 40, 120), listOf("interests", "Interests", "checkbox", "", 0, 0))

    private fun ageRange(me: User): Pair<Int, Int> {
        @Suppress("UNCHECKED_CAST") val age = (me.settings["filter.filterAge"] as List<String>?)?.mapNotNull { it.toIntOrNull() }
        return if (age?.size == 2) age[0] to age[1] else 0 to Int.MAX_VALUE
    }

    @Suppress("UNCHECKED_CAST")
    private fun matchSetting(me: User): Map<String, Any?> {
        val (minAge, maxAge) = ageRange(me)
        return mapOf("useRecommend" to (me.settings["useRecommend"] as Boolean? ?: true), "filterEnable" to true,
            "filterRegion" to (me.settings["filterRegion"] as String? ?: ""), "regions" to regionTree.map { regionJson(it.key, it.value) },
            "selectedRegion" to regionNames[me.settings["filterRegion"]].orEmpty(),
            "filterAgeRangeStart" to if (minAge == 0) 18 else minAge, "filterAgeRangeEnd" to if (maxAge == Int.MAX_VALUE) 60 else maxAge,
            "filterSettingChange" to false,
            "filters" to FILTERS.map { f ->
                val chosen = me.settings["filter." + f[0]] as List<String>?
                val range = f[2] == "range"
                mapOf("key" to f[0], "name" to f[1], "type" to f[2], "unit" to f[3], "defaultMin" to f[4], "defaultMax" to f[5],
                    "minValue" to ((if (range) chosen?.getOrNull(0)?.toIntOrNull() else null) ?: f[4]),
                    "maxValue" to ((if (range) chosen?.getOrNull(1)?.toIntOrNull() else null) ?: f[5]),
                    "valueList" to if (range) null else chosen ?: emptyList<String>(),
                    "labelMap" to if (range) null else interestOptions.associateWith { it })
            })
    }

    const val PAY_ALOHA_PRICE = 10L
    private const val NEARBY_FREE_COUNT = 6
}
