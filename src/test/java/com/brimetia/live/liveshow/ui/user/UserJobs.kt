package com.brimetia.live.liveshow.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.util.StringUtil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.StandInRule
import stubserver.StandInServer

/**
 * What the user-part job tests share: users signed up on the stand-in backend as the login
 * screens do it, screens started as the app starts them, and waiting for the server's answers.
 */
object UserJobs {

    /** Signs a new user up (SMS code, password "secret1") and names it; the app is signed in as it. */
    fun signUp(standIn: StandInRule, phone: String, name: String): UserModel {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userRegisterGetCode(phone, "device-1").map(ResultDataHandler()).blockingFirst()
        val auth = connect.userRegister(phone, StandInServer.smsCode(phone), StringUtil.md5("secret1"), "device-1")
            .map(ResultDataHandler()).blockingFirst()
        standIn.useTicket(auth.t)
        RemoteStorage.userService().userProfileModify(name, null).map(ResultDataHandler()).blockingFirst()
        return profile(auth.user.userId())
    }

    /** Uploads a small picture as the signed-in user; its image id. */
    fun uploadImage(): String {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        return RemoteStorage.commonService().fileUploadImage(png.toRequestBody("application/octet-stream".toMediaType()))
            .map(ResultDataHandler()).blockingFirst().image.imageId
    }

    fun profile(userId: String): UserModel =
        RemoteStorage.userService().userProfileView(userId, true).map(ResultDataHandler()).blockingFirst().user

    /** Signs the app in again as a user signed up before (password "secret1"). */
    fun signIn(standIn: StandInRule, phone: String): UserModel {
        val auth = RemoteStorage.retrofit.create(ConnectService::class.java).userAuth(phone, StringUtil.md5("secret1"), null, "device-1")
            .map(ResultDataHandler()).blockingFirst()
        standIn.useTicket(auth.t)
        return profile(auth.user.userId()).also { LocalStoreSettings.localUser.set(it) }
    }

    /** Signs up the user the app runs as, stored as the login stores it, with the settings the start loads. */
    fun signUpMe(standIn: StandInRule, phone: String = "13900000000", name: String = "Me"): UserModel =
        signUp(standIn, phone, name).also {
            LocalStoreSettings.localUser.set(it)
            // As the start loads them.
            LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
        }

    /** Starts what `start` asks of a running screen, as the app would, and returns the screen started. */
    fun <T : Activity> launch(start: (Activity) -> Unit): T {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(from)
        return next(from)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen was started")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue(what, condition())
    }

    /** The texts the screen shows. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of a list that shows this text. */
    fun row(list: RecyclerView, text: String): View = rowOrNull(list, text) ?: throw AssertionError("no row shows $text")

    /** Scrolls the list through until a row shows this text. */
    fun rowOrNull(list: RecyclerView, text: String): View? = (0 until (list.adapter?.itemCount ?: 0)).asSequence().mapNotNull {
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        list.findViewHolderForAdapterPosition(it)?.itemView?.takeIf { row -> text in texts(row) }
    }.firstOrNull()

    /** The first view of this type on the screen, if any. */
    inline fun <reified T : View> find(activity: Activity): T? = find(activity.window.decorView, T::class.java)

    fun <T : View> find(view: View, type: Class<T>, which: (T) -> Boolean = { true }): T? = when {
        type.isInstance(view) && which(type.cast(view)!!) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type, which) }.firstOrNull()
        else -> null
    }

    /** A tap; taps come apart as a hand's do, since a view takes one tap in 300 ms. */
    fun click(view: View) {
        Thread.sleep(310)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
