package com.brimetia.live.liveshow.ui.startup

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.widget.BottomLineEditLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StandInRule
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.storage.StoreManager

/**
 * Drives the app in a Robolectric test as a user would: accounts made on the stand-in server
 * through the app's own services, screens launched from intents, the main looper run until the
 * server's answers are shown. close() pauses and destroys what was launched. Animations are off
 * (StandInRule.animationsOff).
 */
class AppRun {
    init {
        StandInRule.animationsOff()
    }

    private val launched = mutableListOf<ActivityController<out Activity>>()

    /** A user of the stand-in server with this phone number and password; complete: name, birthday and avatar set. */
    fun signUp(number: String, password: String = "secret1", complete: Boolean = true): Pair<UserModel, String> {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userRegisterGetCode(number, null).map(ResultDataHandler()).blockingFirst()
        val auth = connect.userRegister(number, stubserver.StandInServer.smsCode(number), StringUtil.md5(password), null)
                .map(ResultDataHandler()).blockingFirst()
        if (!complete) return auth.user to auth.t
        LocalStoreSettings.userTicket.set(auth.t)
        RemoteStorage.clear()
        val image = RemoteStorage.commonService().fileUploadImage(byteArrayOf(1, 2, 3).toRequestBody("application/octet-stream".toMediaType()))
                .map(ResultDataHandler()).blockingFirst().image.imageId
        RemoteStorage.userService().userProfileComplement(FormBody.Builder().add("name", "User$number").add("avatarImageId", image)
                .add("birthday[]", "1995-05-05").build()).map(ResultDataHandler()).blockingFirst()
        val user = RemoteStorage.userService().userProfileView(auth.user.userId()).map(ResultDataHandler()).blockingFirst().user
        LocalStoreSettings.userTicket.set(null)
        RemoteStorage.clear()
        return user to auth.t
    }

    /** Keeps a signed-in user as the login screen does. */
    fun signIn(account: Pair<UserModel, String>) {
        LocalStoreSettings.localUser.set(account.first)
        LocalStoreSettings.userTicket.set(account.second)
        RemoteStorage.clear()
    }

    /** A fresh install's store. */
    fun freshStore() {
        StoreManager.defaultStore.clearAll()
        RemoteStorage.clear()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        launched.add(controller)
        idle()
        return controller.get()
    }

    /** Starts the activity the app asked for last, as the system would. */
    fun follow(intent: Intent?): Activity {
        val started = intent ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(started.component!!.className) as Class<Activity>, started)
    }

    private val started = mutableListOf<Intent>()

    /** Every activity the app asked to start since the last drainStarted(). */
    fun started(): List<Intent> {
        // Robolectric hands the newest first.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val newest = mutableListOf<Intent>()
        while (true) newest.add(app.nextStartedActivity ?: break)
        started.addAll(newest.reversed())
        return started.toList()
    }

    fun drainStarted(): List<Intent> = started().also { started.clear() }

    fun lastStarted(): String? = started().lastOrNull()?.component?.className

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> controllerOf(activity: T): ActivityController<T> = launched.first { it.get() === activity } as ActivityController<T>

    /** Taps a view; the app takes taps on one view no closer than 300 ms (SingleOnClickListener). */
    fun click(view: View) {
        Thread.sleep(310)
        view.performClick()
        idle()
    }

    /** Types into a BottomLineEditLayout of the screen. */
    fun fill(activity: Activity, id: Int, text: String) {
        activity.findViewById<BottomLineEditLayout>(id).setSetText(text)
    }

    /** Clicks the shown view of the window that carries this text (pickers and bars add their own). */
    fun clickText(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        (find(activity.window.decorView) ?: throw AssertionError("no \"$text\" on screen")).performClick()
        idle()
    }

    /** The text of the last toast the app showed. */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.brimetia.live.liveshow.R.id.contentTextView)?.text?.toString()

    /** A small PNG, as a photo the user picked. */
    fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main looper until the condition holds (answers of the server come on other threads). */
    fun waitFor(what: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!what() && System.nanoTime() < end) {
            idle(20)
            Thread.sleep(20)
        }
        idle()
        assertTrue("condition not reached", what())
    }

    /** Lets the server's answers in flight arrive (when the screen shows no sign of them). */
    fun settle(millis: Long = 1000) {
        val end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis)
        while (System.nanoTime() < end) {
            idle(20)
            Thread.sleep(20)
        }
    }

    /** Waits for the application's lazy start (InitTask) to be done. */
    fun awaitLazyStart() {
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }

    /** Closes what was launched and drops the process-wide state the app kept, so later tests start clean. */
    fun close() {
        launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        GrpcConnectorService.stop()
        StartupMediaHelper.saveStartupConfig(null)
        BaseActivity.retreatToBackgroundTime = 0L
        LocalStore.setChatUnreadCount(0)
        EventBus.getDefault().removeAllStickyEvents()
    }
}
