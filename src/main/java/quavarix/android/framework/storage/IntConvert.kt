/*
 * Maps Int values to MMKV entries, and writing null deletes the key, so later reads return
 * defaultValue.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

class IntConvert(private val defaultValue: Int = 0) : Convert<Int> {
    override fun set(key: String, mmkv: MMKV?, value: Int?) {
        if (value!= null) {
            mmkv?.putInt(key, value)
        } else {
            mmkv?.removeValueForKey(key)
        }
    }

    /**
     * Only a null store makes this return null.
     */
    override fun get(key: String, mmkv: MMKV?): Int? = mmkv?.getInt(key, defaultValue)

}
