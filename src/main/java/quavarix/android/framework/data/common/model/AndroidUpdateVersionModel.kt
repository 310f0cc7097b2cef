/*
 * Holds update availability, its details text and an optional APK URL.
 */
package quavarix.android.framework.data.common.model

data class AndroidUpdateVersionModel(
        var hasUpdateVersion: Boolean = false,
        var updateDetails: String = "",
        val urlAndroidAPK: String?
)
