/*
 * Prefetches resources on Wi-Fi only, choosing one of two lists by screen aspect ratio. Entries
 * already cached are kept, other files in the resource directory are deleted, and the URLs of
 * uncached entries are queued. Each file is named as the MD5 of its key plus an extension.
 * cacheKey maps a downloaded URL back to its key through resources, which downloadResources fills
 * first, so saved names match resourceFile lookups.
 */
package com.brimetia.live.liveshow.data.download

import android.content.Context
import java.io.File
import quavarix.android.framework.crypt.MD5
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.common.model.PrefetchResourcesModel
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.networkState
import quavarix.android.framework.network.download.DownloadQueue
import quavarix.android.framework.network.download.DownloadUtil

object ResourceDownloader : DownloadQueue() {
    /**
     * Holds the most recently chosen list, and cacheKey searches it.
     */
    private var resources: MutableList<PrefetchResourcesModel> = ArrayList()

    fun downloadResources(constant: ConstantsResult, context: Context) {
        if (context.networkState() != NetworkStateConstants.WIFI) return
        // Compares height/width exactly with 16/9. For example, 1920x1080 selects
        // prefetchResources, while 2340x1080 selects prefetchResourcesAlt.
        val prefetchResources = ((context.screenHeight().toFloat() / context.screenWidth() == 16f / 9) ?: false).let {
            if (it) {
                constant.prefetchResources
            } else {
                constant.prefetchResourcesAlt
            }
        }
        if (prefetchResources.isNullOrEmpty()) return
        // Stored before downloading so cacheKey can resolve URLs to keys.
        resources = prefetchResources.toMutableList()
        val cachedList = ArrayList<PrefetchResourcesModel>()
        val downloadList = ArrayList<PrefetchResourcesModel>()
        prefetchResources.forEach {
            if (DownloadUtil.instance.isCached(filename(it.key), FileExtension.getResourcePath())) {
                cachedList.add(it)
            } else {
                downloadList.add(it)
            }
        }

        val usefulPicList = cachedList.map {
            DownloadUtil.instance.findCachedFile(filename(it.key), FileExtension.getResourcePath())?.path
        }
        // Cleanup runs only when at least one entry is cached. Any file in the directory that is
        // not in usefulPicList is then deleted.
        if (usefulPicList.isNotEmpty()) {
            File(FileExtension.getResourcePath()).listFiles().filterNot {
                usefulPicList.contains(it.path)
            }.forEach {
                if (it.exists()) {
                    it.delete()
                }
            }
        }


        // Each model carries a list of URLs, and flatten queues all of them.
        download(downloadList.map { it.url }.flatten(), FileExtension.getResourcePath())
    }

    fun resourceFile(key: String): File? {
        return DownloadUtil.instance.findCachedFile(filename(key), FileExtension.getResourcePath())
    }

    /**
     * For example, "bg.webp" becomes MD5("bg.webp") + ".webp", and "bg" becomes MD5("bg") +
     * ".png". With "a.b.c", only "c" is kept as the extension.
     */
    private fun filename(cacheKeyText: String): String {
        val text = cacheKeyText.split(".")
        val ext = if (text.size > 1) {
            text.last()
        } else {
            "png"
        }
        return MD5.hexdigest(cacheKeyText) + "." + ext
    }

    override fun cacheKey(url: String): String {
        // The first resource whose URL list contains this URL supplies the key. An unknown URL
        // falls back to the URL itself.
        val item = resources.firstOrNull {
            it.url.contains(url)
        }?.let {
            it.key
        } ?: url
        val key = filename(item)
        return key
    }
}
