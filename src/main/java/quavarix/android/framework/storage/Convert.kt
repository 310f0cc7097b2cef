/*
 * Contract for typed reads and writes of one key in an MMKV store.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

interface Convert<T> {
    fun set(key: String, mmkv: MMKV?, value: T?)

    fun get(key: String, mmkv: MMKV?): T?
}
