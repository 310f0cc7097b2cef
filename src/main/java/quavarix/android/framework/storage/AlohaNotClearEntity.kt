/*
 * Entity whose value lives in StoreManager.defaultStore.notClearStore rather than the base store.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

class AlohaNotClearEntity<T>(override val key: Key<T>) : Entity<T>(key) {
    override val store: MMKV?
        get() = StoreManager.defaultStore.notClearStore
}
