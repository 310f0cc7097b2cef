/*
 * Locates downloaded files named by a cache key inside a folder and returns them only when they
 * exist; getCacheFileForUrl derives that key as the MD5 hex digest of the URL.
 */
package quavarix.android.framework.network.download

import java.io.File
import quavarix.android.framework.crypt.MD5

object DownloadUtil {
    /**
     * Exposes the object as a static field for Java callers.
     */
    @JvmField
    val instance: DownloadUtil = this

    fun isCached(cacheKey: String, folderPath: String): Boolean {
        return findCachedFile(cacheKey, folderPath)?.exists() ?: false
    }

    fun getCacheFileForUrl(downloadUrl: String, folderPath: String): File? {
        val cacheKey = MD5.hexdigest(downloadUrl)
        return findCachedFile(cacheKey, folderPath)
    }

    fun findCachedFile(cacheKey: String, folderPath: String): File? {
        val cacheFile = File("$folderPath$cacheKey")
        return if (!cacheFile.exists()) {
            null
        } else {
            cacheFile
        }
    }

}
