/*
 * Owns the app's two MMKV stores behind one eagerly built singleton and moves older
 * SharedPreferences data into them. Both stores are opened when the companion creates the
 * instance, so MMKV must be initialised before StoreManager is first touched.
 * importLegacyPreferences fills each store only while it is empty.
 */
package quavarix.android.framework.storage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.tencent.mmkv.MMKV

class StoreManager {

    companion object {
        private val instance: StoreManager = StoreManager()

        fun getInstance(): StoreManager {
            return instance
        }

        /**
         * Returns the StoreManager itself, not an MMKV, so StoreManager.defaultStore and
         * getInstance().defaultStore have different types.
         */
        val defaultStore: StoreManager
            get() = instance
    }

    /**
     * 默认的存储
     */
    val defaultStore: MMKV = MMKV.defaultMMKV()
    /**
     * 不随清空操作清除的存储
     */
    val notClearStore: MMKV = MMKV.mmkvWithID("ALOHA_NOT_CLEAR_PREFERENCES")

    /**
     * 直接清空，特殊使用
     */
    fun clearAll(): Boolean = defaultStore.clear().commit()


    /**
     * 导入上一版本的存储内容
     */
    fun importLegacyPreferences(context: Context) {
        // An empty store shows the import has not run yet; once any key is written, later launches
        // skip this block.
        if (defaultStore.count() <= 0) {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val userInfoLegacyPreferences = getLegacySharedPreferences(context, "user_info")

            defaultStore.importFromSharedPreferences(defaultSharedPreferences)
            // Imported after the default preferences, so a key present in both ends up with the
            // user_info value.
            defaultStore.importFromSharedPreferences(userInfoLegacyPreferences)

            // Emptied once copied so the data lives only in MMKV; apply writes to disk
            // asynchronously.
            defaultSharedPreferences.edit().clear().apply()
            userInfoLegacyPreferences.edit().clear().apply()
        }
        // Checked separately, so either store can be filled while the other already holds data.
        if (notClearStore.count() <= 0) {
            val guidLegacyPreferences = getLegacySharedPreferences(context, "ALOHA_GUID_PREFERENCES")
            val isLaunchLegacyPreferences = getLegacySharedPreferences(context, "IS_LAUNCH")
            val debugEndpointPreferences = getLegacySharedPreferences(context, "DEBUG_ENDPOINT_CACHE_KEY")
            val globalCacheLegacyPreferences = getLegacySharedPreferences(context, "GlobalCacheKey")
            val appLoggerPreferences = getLegacySharedPreferences(context, "APP_LOGGER_CACHE")

            notClearStore.importFromSharedPreferences(guidLegacyPreferences)
            notClearStore.importFromSharedPreferences(isLaunchLegacyPreferences)
            notClearStore.importFromSharedPreferences(debugEndpointPreferences)
            notClearStore.importFromSharedPreferences(globalCacheLegacyPreferences)

            guidLegacyPreferences.edit().clear().apply()
            isLaunchLegacyPreferences.edit().clear().apply()
            debugEndpointPreferences.edit().clear().apply()
            globalCacheLegacyPreferences.edit().clear().apply()
            // APP_LOGGER_CACHE is only emptied; none of its entries are copied.
            appLoggerPreferences.edit().clear().apply()
        }
    }

    private fun getLegacySharedPreferences(context: Context, name: String): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)

}
