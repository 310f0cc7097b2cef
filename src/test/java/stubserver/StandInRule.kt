package stubserver

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import com.brimetia.aloapp.inject.Injector
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import quavarix.android.framework.network.BaseUrlModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * Runs the stand-in backend (stubs/server) for a Robolectric test and points the app at it:
 * `@get:Rule val standIn = StandInRule()`. Before the test it starts the API server and the
 * connector on free localhost ports and stores their address as LocalStoreSettings.baseUrl (the
 * log sender at 127.0.0.1); after it, both stop and forget what they kept, and the screens the
 * test left open are closed and the app's event bus, injection graph and alert dialog are dropped,
 * so that none of them (registered on the bus, holding a live room's flags or this app's Context)
 * acts in a later test of the same JVM; animations turned off are on again, the app's connector stops.
 */
class StandInRule : ExternalResource() {
    val server: StandInServer get() = StandInServer
    private val open = mutableListOf<Activity>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { open.add(activity) }
        override fun onActivityDestroyed(activity: Activity) { open.remove(activity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    }

    public override fun before() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        StandInServer.start()
        MMKV.initialize(RuntimeEnvironment.getApplication())
        LocalStoreSettings.baseUrl.set(BaseUrlModel("${StandInServer.baseUrl}/", StandInServer.baseUrl, "127.0.0.1"))
        RemoteStorage.clear()
    }

    public override fun after() {
        durationScale(1f)
        // The app's alert dialog is process-wide and holds back other prompts while it is up.
        ReflectionHelpers.setStaticField(AlohaAlertDialogUtil::class.java, "alertDialog", null)
        ReflectionHelpers.setStaticField(AlohaAlertDialogUtil::class.java, "alohaAlertDialogLayout", null)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        for (activity in open.toList().reversed()) runCatching {
            val state = (activity as? LifecycleOwner)?.lifecycle?.currentState
            instrumentation.runOnMainSync {
                if (state == null || state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
                if (state == null || state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity)
                instrumentation.callActivityOnDestroy(activity)
            }
        }
        open.clear()
        GrpcConnectorService.stop()
        freshEventBus()
        StandInServer.stop()
        Injector.objectGraph = null // the next test's app makes its own graph, on its own Context
    }

    companion object {
        /**
         * Animations off until the test ends, as the device setting turns them off: the Match
         * tab's endless ripple would otherwise redraw the screen every frame of the test clock.
         */
        fun animationsOff() = durationScale(0f)

        private fun durationScale(scale: Float) {
            ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, scale)
        }
    }

    /**
     * A new default event bus, for the next test's app (created before its rules run) to register
     * on: what this test's app and screens registered is left on the old one.
     */
    private fun freshEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").run {
        isAccessible = true
        set(null, null)
    }

    /** Starts the app's realtime connector with the server's settings, as a logged-in start does, until the user is online. */
    fun connect(userId: String) {
        LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
        AlohaLiveShow.applicationHelper.initGrpc()
        val end = System.currentTimeMillis() + 10_000
        while (!Connector.online(userId) && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** Signs the app in with a ticket, as the login screen stores it, and drops the cached headers. */
    fun useTicket(ticket: String?) {
        LocalStoreSettings.userTicket.set(ticket)
        RemoteStorage.clear()
    }
}
