/*
 * Checks LocalStoreSettings' MMKV-backed entries. Each test initializes MMKV and waits for
 * AppRun's lazy start first. One test shows that values of several types read back as written,
 * through both set and the value property. It also shows that writing null brings back an entry's
 * default. The other shows that StoreManager.clearAll empties the default store but keeps guid,
 * which lives in the store that is not cleared.
 */
package quavarix.android.framework.storage

import com.brimetia.live.liveshow.ui.startup.AppRun
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.BaseUrlModel

@RunWith(RobolectricTestRunner::class)
class LocalStoreSettingsTest {

    @Before
    fun setUp() {
        // MMKV must be initialized before any LocalStoreSettings entry is read or written.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // The app's lazy start makes a guid on a worker thread; it must not race the writes below.
        AppRun().awaitLazyStart()
    }

    @Test
    fun entitiesReadBackWhatWasWrittenAndDefaultsWhenCleared() {
        // getLocalUser() and the localUser entry read the same stored value.
        LocalStoreSettings.localUser.set(UserModel(id = "u1", name = "Ann", vip = true))
        assertEquals("Ann", LocalStoreSettings.getLocalUser().get()?.name)
        assertEquals("u1", LocalStoreSettings.localUser.value?.userId())

        LocalStoreSettings.lockViewErrorCounter.set(2)
        // Assigning value stores just as set does, as the get below shows.
        LocalStoreSettings.downloadId.value = 7L
        LocalStoreSettings.baseUrl.set(BaseUrlModel(urlPrefixApi = "http://127.0.0.1:1/"))
        assertEquals(2, LocalStoreSettings.lockViewErrorCounter.get())
        assertEquals(7L, LocalStoreSettings.downloadId.get())
        assertEquals("http://127.0.0.1:1/", LocalStoreSettings.baseUrl.get()?.urlPrefixApi)

        // A null write removes the key, so the convert's default comes back.
        LocalStoreSettings.lockViewErrorCounter.set(null)
        // Writing null removed the stored 2, so the entry's default of 5 is read back.
        assertEquals(5, LocalStoreSettings.lockViewErrorCounter.get())
    }

    @Test
    fun clearingTheDefaultStoreKeepsTheNotClearStore() {
        LocalStoreSettings.guid.set("g1")
        LocalStoreSettings.userTicket.set("t1")
        // Clears the default store only: guid keeps "g1", the ticket reads back as its default "",
        // and the local user as null.
        StoreManager.getInstance().clearAll()
        assertEquals("g1", LocalStoreSettings.guid.get())
        assertEquals("", LocalStoreSettings.userTicket.get())
        assertNull(LocalStoreSettings.localUser.get())
    }
}
