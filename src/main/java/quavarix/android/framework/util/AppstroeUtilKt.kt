/*
 * Reads the ANDROID_STORE meta-data string from the app manifest and reports whether it names one
 * of a fixed set of store channels.
 */
package quavarix.android.framework.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the ANDROID_STORE meta-data channel matches one of the listed stores
 */
fun Context.isAppStore(): Boolean {

    val appStore: String = this.packageManager
        .getApplicationInfo(this.packageName, PackageManager.GET_META_DATA).metaData
        .getString("ANDROID_STORE", null)
    // Matching is a case-sensitive substring test, so "HuaweiAppGallery" matches but "huawei" does
    // not.
    return appStore.let { channel ->
            channel.contains("QQ")
                    || channel.contains("Xiaomi")
                    || channel.contains("UC")
                    || channel.contains("Baidu")
                    || channel.contains("GooglePlay")
                    || channel.contains("Official")
                    || channel.contains("Huawei")
                    || channel.contains("VIVO")
                    || channel.contains("MEIZU")
        }

}
