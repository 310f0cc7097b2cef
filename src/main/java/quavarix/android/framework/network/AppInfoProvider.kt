package quavarix.android.framework.network

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/**
 * What the app tells the server and the logs about itself: its channel (the manifest's
 * ANDROID_STORE meta-data), client agent, device name and whether the network is up.
 */
object AppInfoProvider {
    private var application: Application? = null
    private var connected = true

    @get:JvmName("channel")
    var channel: String? = null

    fun init(application: Application) {
        this.application = application
        channel = application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("ANDROID_STORE", null)
    }

    fun getChannel(): String = channel ?: ""

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun isConnected(): Boolean = connected

    fun getClientAgent(): String? {
        val app = application ?: return null
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        return "Aloha/$version (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }

    fun getDeviceName(): String =
            application?.let { Settings.Global.getString(it.contentResolver, Settings.Global.DEVICE_NAME) }
                    ?: Build.MODEL
}
