/*
 * Maps Boolean values to MMKV entries, and writing null deletes the key.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

class BooleanConvert(private val defaultValue: Boolean = false) : Convert<Boolean> {
    override fun set(key: String, mmkv: MMKV?, value: Boolean?) {
        if (value!= null) {
            mmkv?.putBoolean(key, value)
        } else {
            mmkv?.removeValueForKey(key)
        }
    }

    /**
     * A missing key reads as defaultValue, so only a null store yields null.
     */
    override fun get(key: String, mmkv: MMKV?): Boolean? = mmkv?.getBoolean(key, defaultValue)
}
