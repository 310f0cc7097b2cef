package com.brimetia.live.liveshow.data.download

import quavarix.android.framework.crypt.MD5
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.network.download.DownloadQueue
import quavarix.android.framework.network.download.DownloadUtil

/**
 * Downloads videos into a folder, one after the other. A file keeps its URL's extension after the
 * MD5 key, so that a media player can tell its format from the cached copy.
 */
class MediaDownloader : DownloadQueue() {

    override fun cacheKey(url: String): String = mediaCacheKey(url)

    fun downloadMediaToDirectory(urls: List<String>, folder: String) {
        download(urls, folder)
    }

    companion object {
        private fun mediaCacheKey(url: String): String {
            val extension = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
            return if (extension.isEmpty()) MD5.hexdigest(url) else MD5.hexdigest(url) + "." + extension
        }

        /**
         * The path of the downloaded copy of a video (the startup videos are downloaded ahead),
         * or null when it is not on the device.
         */
        fun cachedMedia(url: String): String? {
            return DownloadUtil.findCachedFile(mediaCacheKey(url), FileExtension.getStartupPath())?.path
        }
    }
}
