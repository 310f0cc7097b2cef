package com.brimetia.live.liveshow.ui.feed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Comment
import stubserver.Post
import stubserver.StandInRule
import stubserver.Store
import stubserver.User

/**
 * Users, posts and comments put straight into the stand-in backend for the feed tests, the app
 * signed in as one of them, and waiting for what the screens show.
 */
object FeedStandIn {

    private val png: ByteArray by lazy {
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    }

    fun user(name: String): User = synchronized(Store) {
        User(Store.nextId("u")).also {
            it.name = name
            it.avatarIds.add(Store.upload(it.id, png, false).id)
            Store.users[it.id] = it
        }
    }

    fun signIn(rule: StandInRule, user: User) {
        val ticket = "ticket-${user.id}"
        synchronized(Store) { Store.tickets[ticket] = user.id }
        rule.useTicket(ticket)
        LocalStoreSettings.localUser.set(UserModel(id = user.id, name = user.name, me = true))
    }

    fun aloha(from: User, to: User) = synchronized(Store) { Store.alohas[from.id to to.id] = System.currentTimeMillis() }

    fun post(user: User, description: String, video: Boolean = false, hashtag: String? = null, venue: String? = null): Post =
            synchronized(Store) {
                Post(Store.nextId("p"), user.id, video).also {
                    val image = Store.upload(user.id, png, false).id
                    if (video) {
                        it.videoId = Store.upload(user.id, ByteArray(16), true, 40, 30).id
                        it.coverId = image
                    } else {
                        it.imageIds.add(image)
                    }
                    it.description = description
                    it.hashtagId = hashtag
                    it.venue = venue
                    it.latitude = venue?.let { 31.2 }
                    it.longitude = venue?.let { 121.5 }
                    Store.posts[it.id] = it
                }
            }

    fun comment(user: User, post: Post, text: String, replyTo: Comment? = null): Comment = synchronized(Store) {
        Comment(Store.nextId("c"), post.id, user.id, text, replyTo?.id).also { Store.comments[it.id] = it }
    }

    /** Runs the main looper until check holds; requests answer on io threads. */
    fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            // Time moves on too, so animations (a pager's page change) get their frames.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; shown: ${texts(shown?.invoke())}")
    }

    /** The screen whose texts a timed-out wait reports. */
    var shown: (() -> View?)? = null

    /** The shown texts under view. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of every item of a list, each scrolled into view. */
    fun listTexts(list: androidx.recyclerview.widget.RecyclerView?): List<String> {
        list ?: return emptyList()
        return (0 until (list.adapter?.itemCount ?: 0)).flatMap { i ->
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            texts(list.layoutManager?.findViewByPosition(i))
        }
    }

    /** The first shown view under root that is a T and passes test. */
    inline fun <reified T : View> find(root: View?, noinline test: (T) -> Boolean = { true }): T? = find(root, T::class.java, test)

    fun <T : View> find(root: View?, type: Class<T>, test: (T) -> Boolean): T? = when {
        root == null || root.visibility != View.VISIBLE -> null
        type.isInstance(root) && test(type.cast(root)!!) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), type, test) }.firstOrNull()
        else -> null
    }

    fun click(root: View?, text: String) {
        tap(find<TextView>(root) { it.text.toString() == text } ?: throw AssertionError("no \"$text\" in ${texts(root)}"))
    }

    /** A click a while after the last one, as the app lets through only one click in 300 ms (wall clock). */
    fun tap(view: View) {
        Thread.sleep(350)
        view.performClick()
    }
}
