/*
 * Binds a Key to an MMKV store and hands every value access to the key's Convert.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

open class Entity<T>(open val key: Key<T>) {

    open val store: MMKV?
        get() = StoreManager.defaultStore.defaultStore

    /**
     * The value is not cached, so each access goes to the store.
     */
    var value: T?
        get() = key.convert.get(key.key, store)
        set(value) {
            key.convert.set(key.key, store, value)
        }

    fun get(): T? = value

    fun set(value: T?) {
        this.value = value
    }

}
