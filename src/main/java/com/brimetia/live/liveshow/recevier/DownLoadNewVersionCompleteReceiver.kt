/*
 * Reacts to a finished DownloadManager download and, when it is the download whose id was stored
 * in LocalStoreSettings, opens the system package installer on new-alo.apk in the download
 * directory.
 */
package com.brimetia.live.liveshow.recevier

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.brimetia.live.liveshow.AlohaLiveShow
import java.io.File
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.storage.LocalStoreSettings

class DownLoadNewVersionCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val downloadId = LocalStoreSettings.downloadId.value ?: -1L
        // -1 stands for a missing value on either side, so a stored -1 means no update download is
        // pending and nothing is installed.
        if (downloadId != -1L ) {
            if(completeDownloadId == downloadId) {
                val uri = "file://" + (FileExtension.getDownloadDir()?.path + File.separator+ "new-alo.apk")
                if (uri.isEmpty()) return
                val install = Intent()
                // Needed because the installer is started from the application context below, not
                // from an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                install.action = Intent.ACTION_VIEW
                val uriForFile =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val file = File(quavarix.android.framework.extension.FileExtension.getDownloadDir()?.path + File.separator+ "new-alo.apk")
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    FileProvider.getUriForFile(context, "com.brimetia.aloapp", file)
                }else{
                    Uri.parse(uri)
                }
                install.setDataAndType(uriForFile,
                    "application/vnd.android.package-archive")
                ContextCompat.startActivity(AlohaLiveShow.application, install, null)
            }
        }
    }
}
