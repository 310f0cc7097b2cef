/*
 * Keeps any model in MMKV as Gson JSON text and parses it back into modelClass on read.
 */
package quavarix.android.framework.storage

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

class ModelConvert<T>(private val modelClass: Class<T>) : Convert<T> {
    override fun set(key: String, mmkv: MMKV?, value: T?) {
        mmkv?.encode(key, Gson().toJson(value))
    }

    override fun get(key: String, mmkv: MMKV?): T? {
        // A missing key makes decodeString return null, and fromJson turns that into null.
        return Gson().fromJson<T>(mmkv?.decodeString(key), modelClass)
    }
}
