// Stand-in for the app's API server (see StandInServer.kt): common endpoints. The root-URL file
// (RemoteUrlRequest), CommonService (settings with this server's addresses and connector, A/B
// groups, uploads, reports, privacy), ApiService (install attribution: nothing to attribute),
// LocationService (venues named in posts; nearby visibility), and the files and pages it serves.
package stubserver

object Common {
    /** Experiment code -> its groups; a device gets one group by its guid. None run unless a test adds one. */
    val abTests = LinkedHashMap<String, List<String>>()
    /** Group -> the config its devices get (a feature's setting, as a page's title); none unless a test sets one. */
    val abTestConfigs = HashMap<String, String>()
    var privacyVersion: String? = null
    /** The startup items (StartupMediaConfigModel) the settings offer; none unless a test adds one. */
    val startupMedia = mutableListOf<Map<String, Any?>>()

    private val pages = listOf("urlAlohaBehavior", "urlAlohaLiveRule", "urlContactUs", "urlFAQ", "urlLiveShowTopRank", "urlPurchaseHelper",
        "urlShortVideoBehavior", "urlAccountZhima", "urlClose", "urlJobOffers", "urlLoginTrouble", "urlLovePeter", "urlPurchasePay",
        "urlReport", "urlUserFeedBack", "urlVipMe")

    /** What a report may be about, key -> label, as the report menus list them. */
    val reportTypes = linkedMapOf("spam" to "Spam or ads", "porn" to "Sexual content", "abuse" to "Abuse or harassment", "fraud" to "Fraud")

    fun checkReportType(type: String?) {
        if (type !in reportTypes) throw ApiError(ErrorCode.BadRequest, "unknown report type: $type")
    }

    fun baseUrl() = mapOf("urlPrefixApi" to "${Store.www}/", "urlPrefixWww" to Store.www, "addrLog" to "127.0.0.1")

    /** The newest release (version, what's new), once a test publishes one; an older client is offered it. */
    var release: Pair<String, String>? = null

    private fun version(v: String?) = v?.split('.')?.map { it.toIntOrNull() ?: 0 } ?: emptyList()

    /** The client's version from its agent ("Aloha/1.0 (Android ...)") is older than the release. */
    private fun outdated(agent: String?): Boolean {
        val newest = version(release?.first ?: return false)
        val own = version(agent?.substringAfter('/', "")?.substringBefore(' '))
        return newest.indices.firstOrNull { newest[it] != own.getOrElse(it) { 0 } }?.let { newest[it] > own.getOrElse(it) { 0 } } ?: false
    }

    private fun constants(me: User?, agent: String? = null) = mapOf(
        "urlModel" to pages.associateWith { "${Store.www}/page/${it.removePrefix("url")}" },
        "connector" to mapOf("host" to "127.0.0.1", "port" to Store.connectorPort),
        "androidUpdateVersion" to mapOf("hasUpdateVersion" to outdated(agent), "updateDetails" to (release?.second ?: ""),
            "urlAndroidAPK" to "${Store.www}/page/download"),
        "antifraudTips" to mapOf("content" to "Never send money to people you met here.", "linkDict" to emptyMap<String, String>()),
        "billingVipTips" to mapOf("content" to "VIP renews each period until cancelled.", "linkDict" to emptyMap<String, String>()),
        "privacyUpgrade" to privacyVersion?.takeIf { me != null && me.privacyVersion != it }?.let {
            mapOf("version" to it, "content" to "Our privacy policy has changed.", "linkDict" to mapOf("privacy policy" to "${Store.www}/page/Privacy"))
        },
        "reportType" to reportTypes.map { mapOf(it.key to it.value) }, "startupMedia" to mapOf("list" to startupMedia, "intervalTimes" to 0),
        "videoMaxSeconds" to 60f, "filterSettingChange" to false, "prefetchResources" to emptyList<Any>(), "prefetchResourcesAlt" to emptyList<Any>())

    private fun signedIn(req: Request) = Store.tickets[req.ticket]?.let { Store.users[it] }

    private fun report(req: Request, vararg names: String) {
        checkReportType(req.param("reportType"))
        Store.reports.add(names.associateWith { req.param(it) } + ("by" to Store.me(req).id))
    }

    fun register(r: Router) {
        r.get("/8d777f385d3.json") { Raw("application/json", com.google.gson.Gson().toJson(mapOf("success" to true, "data" to baseUrl())).toByteArray()) }
        r.get("/common/constants/android") { req -> constants(signedIn(req)) }
        r.get("/common/update") { req -> constants(signedIn(req), req.agent) }
        r.get("/common/ab-test") { req ->
            val key = signedIn(req)?.id ?: req.guid ?: ""
            mapOf("list" to abTests.map { (code, groups) ->
                val group = groups[Math.floorMod((code + key).hashCode(), groups.size)]
                mapOf("traceId" to "$code:$key", "code" to code, "group" to group, "config" to abTestConfigs[group])
            })
        }
        r.post("/common/active/report") { req -> Store.activeReports.add(signedIn(req)?.id to now()); emptyMap<String, Any>() }
        r.post("/common/privacy/confirm") { req -> Store.me(req).privacyVersion = req.need("version"); emptyMap<String, Any>() }
        r.post("/common/report/live") { req -> report(req, "liveShowId", "reportType"); emptyMap<String, Any>() }
        r.post("/common/report/user") { req -> report(req, "userId", "liveShowId", "reportType"); emptyMap<String, Any>() }
        r.post("/file/upload/image") { req ->
            val me = Store.me(req)
            if (req.body.isEmpty()) throw ApiError(ErrorCode.BadRequest, "the file is empty")
            mapOf("image" to Store.image(Store.upload(me.id, req.body, false).id))
        }
        r.post("/file/upload/video") { req ->
            val me = Store.me(req)
            if (req.body.isEmpty()) throw ApiError(ErrorCode.BadRequest, "the file is empty")
            mapOf("video" to Store.video(Store.upload(me.id, req.body, true, req.int("width") ?: 0, req.int("height") ?: 0).id))
        }
        r.get("/file/*") { req ->
            val upload = Store.uploads[req.path.substringAfterLast('/')] ?: return@get Raw("text/plain", "not found".toByteArray(), 404)
            Raw(if (upload.video) "video/mp4" else "image/*", upload.bytes)
        }
        r.get("/page/*") { req ->
            val name = req.path.removePrefix("/page/")
            Raw("text/html; charset=utf-8", "<html><head><title>$name</title></head><body><h1>$name</h1></body></html>".toByteArray())
        }
        r.get("/page/user/*") { req -> Raw("text/html; charset=utf-8", "<html><body><h1>${Store.users[req.path.substringAfterLast('/')]?.name}</h1></body></html>".toByteArray()) }
        r.get("/page/pk/*") { req -> Raw("text/html; charset=utf-8", "<html><body><h1>PK ${req.path.substringAfterLast('/')}</h1></body></html>".toByteArray()) }

        // ---- ApiService ----
        r.post("/tencent/marketing/register") { emptyMap<String, Any>() }
        r.post("/tencent/marketing/callback") { emptyMap<String, Any>() }
        r.post("/tencent/client/register") { emptyMap<String, Any>() }

        // ---- LocationService ----
        r.post("/v1/venue") { req ->
            val me = Store.me(req).also { Accounts.locate(it, req) }
            val name = req.param("name") ?: ""
            val venues = Store.posts.values.filter { it.venue?.contains(name, true) == true }.distinctBy { it.venue }.sortedBy { p ->
                Store.distanceKm(me, User("").apply { latitude = p.latitude; longitude = p.longitude }) ?: Double.MAX_VALUE
            }
            val (list, next) = Store.page(venues, req.param("cursor"), req.int("count")) { it.id }
            mapOf("list" to list.map { mapOf("id" to it.id, "name" to it.venue, "address" to it.venue, "latitude" to it.latitude, "longitude" to it.longitude) },
                "nextCursorId" to next)
        }
        r.post("/v1/lbs/register") { req -> Store.me(req).let { Accounts.locate(it, req); it.lbsVisible = true }; emptyMap<String, Any>() }
        r.post("/v1/lbs/unregister") { req -> Store.me(req).lbsVisible = false; emptyMap<String, Any>() }
    }
}
