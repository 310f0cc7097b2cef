/*
 * Saves and reads String values in MMKV by key; get gives "" for a missing key and null without an
 * MMKV.
 */
package quavarix.android.framework.storage

import com.tencent.mmkv.MMKV

internal class StringConvert : Convert<String> {
    override fun set(key: String, mmkv: MMKV?, value: String?) {
        mmkv?.putString(key, value)
    }

    override fun get(key: String, mmkv: MMKV?): String? {
        return mmkv?.getString(key, "")
    }
}
