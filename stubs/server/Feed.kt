// Stand-in for the app's API server (see StandInServer.kt): posts. FeedService (lists, detail,
// comments, delete, not interested, tags, reports) and PublishService (image and video posts).
package stubserver

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object Feed {

    fun post(id: String?): Post = Store.posts[id] ?: throw ApiError(ErrorCode.UserNotFound, "this post was deleted")

    fun feedJson(p: Post, viewer: User?): Map<String, Any?> {
        val images = (if (p.video) listOfNotNull(p.coverId) else p.imageIds).mapIndexedNotNull { i, id ->
            Store.image(id)?.let { mapOf("image" to it, "userTags" to p.tags.filter { t -> t["index"] == i }.map { t -> tagJson(t, viewer) }) }
        }
        return mapOf("postId" to p.id, "user" to Store.userJson(p.userId, viewer), "type" to if (p.video) "VideoPost" else "ImagePost",
            "uniqueId" to p.id, "hashtag" to p.hashtagId?.let { hashtag(it) }, "video" to Store.video(p.videoId),
            "imageInfoList" to images, "reportData" to p.id, "description" to p.description, "venue" to p.venue,
            "createTimeMillis" to p.createdAt, "likeCount" to p.likes.size, "praised" to (viewer?.id in p.likes),
            "feedType" to if (p.video) "VideoPost" else "ImagePost", "latitude" to p.latitude, "longitude" to p.longitude,
            "commentCount" to Store.comments.values.count { it.postId == p.id },
            "comments" to Store.comments.values.filter { it.postId == p.id }.takeLast(3).map { commentJson(it, viewer) })
    }

    private fun tagJson(t: Map<String, Any?>, viewer: User?): Map<String, Any?> {
        val user = Store.users[t["userId"]]
        return mapOf("tagAnchorX" to t["anchorX"], "tagAnchorY" to t["anchorY"], "tagCenterX" to t["centerX"], "tagCenterY" to t["centerY"],
            "tagUserId" to t["userId"], "tagUser" to user?.let { Store.userJson(it, viewer) }, "tagUserName" to user?.name)
    }

    private fun hashtag(id: String): Map<String, Any?> {
        val posts = Store.posts.values.filter { it.hashtagId == id }
        return mapOf("itemId" to id, "name" to id, "summary" to "", "postCount" to posts.size, "url" to "quavarix://hashtag/$id",
            "type" to "normal", "userCount" to posts.map { it.userId }.distinct().size,
            "backgroundImage" to (posts.lastOrNull()?.let { Store.image(it.coverId ?: it.imageIds.firstOrNull()) } ?: mapOf("imageId" to "")))
    }

    fun commentJson(c: Comment, viewer: User?) = mapOf("id" to c.id, "postId" to c.postId, "user" to Store.userJson(c.userId, viewer),
        "comment" to c.content, "relatedCommentId" to c.relatedCommentId, "reportData" to c.id,
        "replyUser" to Store.comments[c.relatedCommentId]?.let { Store.userJson(it.userId, viewer) },
        "commentCount" to Store.comments.values.count { it.relatedCommentId == c.id }, "createTimeMillis" to c.createdAt)

    /** Posts the viewer may see, newest first. */
    private fun visible(me: User, filter: (Post) -> Boolean) =
        Store.posts.values.filter { filter(it) && me.id !in it.hiddenFor && !Store.blocked(me.id, it.userId) }.reversed()

    private fun feedPage(me: User, req: Request, posts: List<Post>): Map<String, Any?> {
        val (list, next) = Store.page(posts, req.param("cursor"), req.int("count")) { it.id }
        return mapOf("list" to list.map { feedJson(it, me) }, "nextCursorId" to next)
    }

    private fun publish(req: Request, post: Post): Post {
        post.description = req.param("description")?.also { checkDescription(it) }
        post.venue = req.param("venue")
        post.latitude = req.double("venueLatitude")
        post.longitude = req.double("venueLongitude")
        post.hashtagId = req.param("hashtagId")?.takeIf { it.isNotEmpty() }
        Store.posts[post.id] = post
        return post
    }

    private fun checkDescription(text: String) {
        if (text.length > 1000) throw ApiError(ErrorCode.ImproperContent, "the description is too long")
    }

    private fun media(me: User, id: String?, video: Boolean): String {
        val upload = Store.uploads[id]
        if (upload == null || upload.video != video || upload.ownerId != me.id) throw ApiError(ErrorCode.BadRequest, "no such upload: $id")
        return upload.id
    }

    fun register(r: Router) {
        r.get("/feed/detail") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            if (Store.blocked(me.id, p.userId)) throw ApiError(ErrorCode.UserNotFound, "this post was deleted")
            mapOf("list" to listOf(feedJson(p, me)))
        }
        // The Feed tab: the viewer's own posts and those of the users the viewer aloha'd.
        r.get("/feed/list") { req -> Store.me(req).let { me ->
            feedPage(me, req, visible(me) { it.userId == me.id || Store.alohas.containsKey(me.id to it.userId) })
        } }
        r.get("/feed/hashtag") { req -> Store.me(req).let { me -> feedPage(me, req, visible(me) { it.hashtagId == req.need("hashtagId") }) } }
        r.get("/feed/user") { req -> Store.me(req).let { me -> feedPage(me, req, visible(me) { it.userId == req.need("userId") }) } }
        r.get("/feed/liked") { req -> Store.me(req).let { me ->
            feedPage(me, req, Store.posts.values.filter { me.id in it.likes }.sortedByDescending { it.likes[me.id] })
        } }
        r.get("/feed/tagedme") { req -> Store.me(req).let { me -> feedPage(me, req, visible(me) { p -> p.tags.any { it["userId"] == me.id } }) } }
        r.get("/feed/mix-recommend") { req ->
            val me = Store.me(req)
            val (list, next) = Store.page(visible(me) { it.userId != me.id }, req.param("cursor"), 20) { it.id }
            mapOf("nextCursorId" to next, "list" to list.map {
                mapOf("feed" to feedJson(it, me), "recommendContext" to mapOf("context" to mapOf("post_id" to it.id, "exp_id" to "")))
            })
        }
        r.get("/feed/comment/list") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            val related = req.param("relatedCommentId")
            val all = Store.comments.values.filter { it.postId == p.id && (related == null || it.relatedCommentId == related) }
            val (list, next) = Store.page(all, req.param("cursor"), req.int("count")) { it.id }
            mapOf("list" to list.map { commentJson(it, me) }, "nextCursorId" to next)
        }
        r.post("/feed/comment/post") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            if (Store.blocked(me.id, p.userId)) throw ApiError(ErrorCode.CannotSendMessage, "you can't comment on this post")
            val content = req.need("content")
            if (content.length > 500) throw ApiError(ErrorCode.ImproperContent, "the comment is too long")
            val related = req.param("relatedCommentId")?.takeIf { it.isNotEmpty() }?.let { Store.comments[it] ?: throw ApiError(ErrorCode.UserNotFound, "comment not found") }
            val c = Comment(Store.nextId("c"), p.id, me.id, content, related?.id).also { Store.comments[it.id] = it }
            Store.notify(p.userId, "PostComment", me.id, p.id, c.id)
            related?.let { Store.notify(it.userId, if (it.userId == p.userId) "PostCommentReplyOnMyPost" else "PostCommentReplyOnOthersPost", me.id, p.id, c.id) }
            mapOf("list" to listOf(commentJson(c, me)))
        }
        r.post("/feed/comment/delete") { req ->
            val me = Store.me(req)
            val c = Store.comments[req.need("commentId")] ?: throw ApiError(ErrorCode.UserNotFound, "comment not found")
            if (c.userId != me.id && post(c.postId).userId != me.id) throw ApiError(ErrorCode.BadRequest, "not your comment")
            Store.comments.remove(c.id); emptyMap<String, Any>()
        }
        r.post("/feed/delete") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            if (p.userId != me.id) throw ApiError(ErrorCode.BadRequest, "not your post")
            Store.posts.remove(p.id)
            Store.comments.values.removeIf { it.postId == p.id }
            emptyMap<String, Any>()
        }
        r.post("/feed/sponsor/hide") { req -> post(req.need("postId")).hiddenFor.add(Store.me(req).id); emptyMap<String, Any>() }
        r.post("/feed/tag/remove") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            val userId = req.need("userId")
            if (userId != me.id && p.userId != me.id) throw ApiError(ErrorCode.BadRequest, "not your tag")
            p.tags.removeIf { it["userId"] == userId }; emptyMap<String, Any>()
        }
        r.post("/feed/content/report") { req ->
            Common.checkReportType(req.param("reportType"))
            Store.reports.add(mapOf("by" to Store.me(req).id, "type" to req.need("type"), "reportType" to req.param("reportType"), "id" to req.need("id")))
            emptyMap<String, Any>()
        }
        // The app's like call is not in its tree (FeedClickEventHelper); these are the places for it.
        r.post("/feed/praise") { req ->
            val me = Store.me(req)
            val p = post(req.need("postId"))
            if (p.likes.putIfAbsent(me.id, now()) == null) Store.notify(p.userId, "PostLike", me.id, p.id)
            feedJson(p, me)
        }
        r.post("/feed/praise/cancel") { req -> Store.me(req).let { me -> post(req.need("postId")).also { it.likes.remove(me.id) }.let { feedJson(it, me) } } }

        // ---- PublishService ----
        r.post("/feed/publish/v4/check") { req -> Store.me(req); checkDescription(req.need("description")); emptyMap<String, Any>() }
        r.post("/feed/publish/v4/image") { req ->
            val me = Store.me(req)
            val ids = req.params("imageId").map { media(me, it, false) }
            if (ids.isEmpty()) throw ApiError(ErrorCode.BadRequest, "a post needs an image")
            val post = Post(Store.nextId("p"), me.id, false).apply { imageIds.addAll(ids) }
            req.param("tagMap")?.takeIf { it.isNotEmpty() }?.let { json ->
                val map: Map<String, List<Map<String, Any?>>> = Gson().fromJson(json, object : TypeToken<Map<String, List<Map<String, Any?>>>>() {}.type)
                map.forEach { (imageId, tags) ->
                    tags.filter { Store.users.containsKey(it["userId"]) }.forEach { post.tags.add((it + ("index" to ids.indexOf(imageId))).toMutableMap()) }
                }
            }
            publish(req, post)
            post.tags.map { it["userId"] as String }.distinct().forEach { Store.notify(it, "PostTag", me.id, post.id) }
            mapOf("post" to feedJson(post, me))
        }
        r.post("/feed/publish/v4/video") { req ->
            val me = Store.me(req)
            val post = Post(Store.nextId("p"), me.id, true).apply {
                videoId = media(me, req.param("videoId"), true)
                coverId = media(me, req.param("imageId"), false)
                media(me, req.param("firstFrameId"), false)
            }
            publish(req, post)
            mapOf("post" to mapOf("list" to Store.posts.values.filter { it.userId == me.id && it.video }.reversed().map { feedJson(it, me) }))
        }
    }
}
