package stubserver

import com.tencent.mmkv.MMKV
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import quavarix.android.framework.network.BaseUrlModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * Runs the stand-in backend (stubs/server) for a Robolectric test and points the app at it:
 * `@get:Rule val standIn = StandInRule()`. Before the test it starts the API server and the
 * connector on free localhost ports and stores their address as LocalStoreSettings.baseUrl (the
 * log sender at 127.0.0.1); after it, both stop and forget what they kept.
 */
class StandInRule : ExternalResource() {
    val server: StandInServer get() = StandInServer

    public override fun before() {
        StandInServer.start()
        MMKV.initialize(RuntimeEnvironment.getApplication())
        LocalStoreSettings.baseUrl.set(BaseUrlModel("${StandInServer.baseUrl}/", StandInServer.baseUrl, "127.0.0.1"))
        RemoteStorage.clear()
    }

    public override fun after() = StandInServer.stop()

    /** Signs the app in with a ticket, as the login screen stores it, and drops the cached headers. */
    fun useTicket(ticket: String?) {
        LocalStoreSettings.userTicket.set(ticket)
        RemoteStorage.clear()
    }
}
