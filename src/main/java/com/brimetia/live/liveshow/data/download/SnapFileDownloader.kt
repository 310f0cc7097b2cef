/*
 * Downloads a single snap message file into the app download directory and reports progress and
 * completion through caller callbacks. It also finds the cached file for the same URL so the file
 * can be read back or deleted. All three methods build the same download path with a trailing
 * slash, so the cache lookups resolve to the file the download wrote. Each download call
 * overwrites the queue's shared success and progress handlers.
 */
package com.brimetia.live.liveshow.data.download

import java.io.IOException

import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.network.download.DownloadQueue
import quavarix.android.framework.network.download.DownloadUtil

class SnapFileDownloader : DownloadQueue() {

    /**
     * 下载snap 消息文件
     */
    fun downloadFile(url: String,success: (String) -> Unit, progress: (Int, String) -> Unit) {
        // Only the first handler argument reaches the caller; the second is ignored.
        successHandler = { tempUrl, _ ->
            success(tempUrl)
        }
        // The URL is passed with each percent so the caller knows which file is progressing.
        downLoadProgress = { percent ->
            progress(percent, url)
        }
        download(listOf(url), "${FileExtension.instance.getDownloadPath()}/")
    }

    /**
     * 清理Snap 消息 cache file
     */
    fun clearSnapFile(url: String) {
        DownloadUtil.instance.getCacheFileForUrl(url, "${FileExtension.instance.getDownloadPath()}/")?.let {
            if (it.exists()) {
                it.delete()
            }
        }
    }

    /**
     * 获取缓存在本地的snap image
     */
    fun getCacheSnapImage(url: String): ByteArray? {
        // Returns null when there is no cache file, the file is missing, or reading it throws
        // IOException.
        val file = DownloadUtil.instance.getCacheFileForUrl(url, "${FileExtension.instance.getDownloadPath()}/")
        file?.let {
            if (it.exists()) {
                try {
                    return it.readBytes()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
