/*
 * Context extensions that find the current process name by matching its pid against running
 * processes, and that register the device with the SmAntiFraud SDK. Registration runs only in the
 * main process, and only once a local user exists or the privacy guide flag is false. It stores
 * the SDK's device id in LocalStoreSettings, then notifies RemoteStorage.
 */
@file:JvmName("ApplicationUtilKt")

package quavarix.android.framework.util

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.ishumei.smantifraud.SmAntiFraud
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * @function 获取当前进程的进程名
 */
fun Context.getCurProcessName(): String? {

    try {

        val pid = android.os.Process.myPid()
        val activityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in activityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }

    } catch (e: Exception) { }

    // Reached when no entry matches the pid or when any exception is thrown.
    return null
}

/**
 * 注册数美DEVICEID
 * @receiver Context
 */
fun Context.registerDevice() {
    // A process name equal to the package name marks the main process, and a null guide value
    // fails the second test because only false passes.
    if (this.getCurProcessName() == this.packageName &&
        (LocalStoreSettings.getLocalUser().value != null || LocalStoreSettings.getPrivacyPermissionDialogGuide().value == false)) {

        val options = SmAntiFraud.SmOption()
        options.organization = "YOUR_SHUMEI_ORGANIZATION"
        options.appId = "YOUR_SHUMEI_APP_ID"
        options.channel = "official"
        SmAntiFraud.create(this, options)

        val deviceId = SmAntiFraud.getDeviceId()
        Log.i("Interceptor_DEVICE_TAG", "SDK DEVICE:$deviceId")

        // 设置deviceId
        LocalStoreSettings.getDeviceId().value = deviceId

        RemoteStorage.onDeviceRegistered()
    }
}
