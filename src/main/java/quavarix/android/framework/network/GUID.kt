package quavarix.android.framework.network

import java.util.UUID
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The install's own id, kept in the store that logout does not clear.
 */
object GUID {

    @get:JvmName("guid")
    val guid: String
        get() = LocalStoreSettings.guid.value ?: ""

    fun getGuid(): String = guid

    fun get(): String? = LocalStoreSettings.guid.value?.takeIf { it.isNotEmpty() }

    fun getId(): String? = get()

    /**
     * Makes an id once; later calls keep it.
     */
    fun init() {
        if (guid.isEmpty()) {
            LocalStoreSettings.guid.value = UUID.randomUUID().toString()
        }
    }

    /**
     * Drops the id and makes a new one.
     */
    fun reset() {
        LocalStoreSettings.guid.value = null
        init()
    }
}
