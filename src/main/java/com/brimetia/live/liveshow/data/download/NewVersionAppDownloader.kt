/*
 * Offers an app update by showing a dialog with the update details, throttled to once a day and
 * only when the update flag is true. Confirming the dialog builds a system DownloadManager request
 * for the APK. The enqueued download id is saved in LocalStoreSettings.
 */
package com.brimetia.live.liveshow.data.download

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The downloaded APK is saved under this name in the temp directory, so every update download uses
 * the same file name.
 */
const val NewApkFileName = "new-alo.apk"

class NewVersionAppDownloader {

    /**
     * 检查是否需要更新，并弹出提示框
     */
    fun checkNewVersionAndShowDialog(constants: ConstantsResult?,
                                     activity: Activity,
                                     checkTime: Boolean = true) {
        val currentTime = System.currentTimeMillis()

        // The throttle is 24*60*60*1000 = 86,400,000 ms. A missing stored time counts as 0, so the
        // first check passes, and checkTime=false skips the throttle entirely.
        if (checkTime && currentTime - (LocalStoreSettings.checkVersionTime.get()
                        ?: 0L) < 24 * 60 * 60 * 1000) //两次检查相隔24小时
            return

        if (constants?.androidUpdateVersion?.hasUpdateVersion != true) return

        // The time is saved only when an update exists, so a check that finds no update does not
        // start the 24-hour window.
        LocalStoreSettings.checkVersionTime.set(currentTime)
        val downloadApkBuilder = AlertDialogExtension.instance.createBuilder(activity)
                .setMessage(constants.androidUpdateVersion?.updateDetails)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    val downloadUrl = constants.androidUpdateVersion?.urlAndroidAPK ?: "https://apps.example/get/android"
                    downloadNewVersionApk(activity, downloadUrl)
                }
                .setNegativeButton(R.string.cancel, null)

        downloadApkBuilder.createAndShow()
    }

    /**
     * 通过下载器下载最新版本
     * @param activity 当前上下文
     * @param downloadUrl 下载地址
     */
    private fun downloadNewVersionApk(activity: Activity, downloadUrl: String) {
        val destDirectory = FileExtension.getDownloadPath()

        val uri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(uri)
        request.setMimeType("application/vnd.android.package-archive")
        // The destination is inside external public storage, in the directory named by the temp
        // path.
        request.setDestinationInExternalPublicDir(FileExtension.getTempPath(), NewApkFileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setTitle(activity.getString(R.string.aloha_app_name))
        request.setDescription(activity.getString(R.string.downloading_str))
        val downloadManger = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val downloadId = downloadManger.enqueue(request)
        // The saved id identifies this enqueued download within DownloadManager.
        LocalStoreSettings.downloadId.set(downloadId)
    }
}
