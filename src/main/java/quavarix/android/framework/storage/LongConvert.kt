/*
 * Converts Long settings for MMKV: a null write deletes the key, and a read of a missing key
 * returns the constructor default.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

class LongConvert(private val defaultValue: Long = 0) : Convert<Long> {

    override fun set(key: String, mmkv: MMKV?, value: Long?) {
        if (value != null) {
            mmkv?.putLong(key, value)
        } else {
            mmkv?.removeValueForKey(key)
        }
    }

    override fun get(key: String, mmkv: MMKV?): Long? {
        return mmkv?.getLong(key, defaultValue)
    }
}
