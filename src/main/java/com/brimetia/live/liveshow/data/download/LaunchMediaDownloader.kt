/*
 * Downloads startup images and videos into the startup directory, then stores each saved file's
 * path against its media id through StartupMediaHelper. Images go through this queue's own
 * download, while videos go to a MediaDownloader that is created lazily. Both paths first build a
 * map from URL to config and drop blank URLs. They request only the URLs whose file is missing
 * from the cache or whose id has no stored config. Each path's success handler reads the same map
 * to turn a finished URL back into an id.
 */
package com.brimetia.live.liveshow.data.download

import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.crypt.MD5
import quavarix.android.framework.data.common.model.StartupMediaConfigModel
import quavarix.android.framework.data.common.model.StartupMediaModel
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.logger.type.StartupAdType
import quavarix.android.framework.network.download.DownloadQueue
import quavarix.android.framework.network.download.DownloadUtil

class LaunchMediaDownloader : DownloadQueue() {

    /**
     * Videos use their own queue with their own successHandler, so video completions resolve
     * against the video URL map and not the image map.
     */
    private val videoDownloader by lazy {
        MediaDownloader()
    }

    companion object {
        fun saveLauncherMedia(startupMedia: StartupMediaModel?) {
            // A fresh instance on every call means handlers and maps from earlier calls are not
            // reused.
            val downloader = LaunchMediaDownloader()
            downloader.startImageDownload(startupMedia?.list)
            downloader.startVideoDownload(startupMedia?.list)
        }
    }

    fun startImageDownload(startupMediaList: List<StartupMediaConfigModel>?) {
        if (startupMediaList.isNullOrEmpty()) return
        val startupMediaList = startupMediaList.toMutableList()
        val urlMediaMap = mutableMapOf<String, StartupMediaConfigModel>()
        // The handler is set before download runs, and it captures the map itself, so entries
        // added below are visible when downloads finish.
        successHandler = { url, file ->
            val item = urlMediaMap[url]
            StartupMediaHelper.setStartupMediaPath(item?.id, file.path)
        }
        startupMediaList.forEach { item ->
            urlMediaMap[item.imageStartup?.getUrlList(ImageSizeConstants.SQUARE_ORIGIN_SIZE.width)?.firstOrNull() ?: ""] = item
        }
        val newURL = urlMediaMap.filter { it.key.isNotEmpty() }
        val list = newURL.keys.toList().filter {
            // A URL is still downloaded when its file is cached but the helper holds no config for
            // its id, so the path gets recorded again.
            !DownloadUtil.instance.isCached(MD5.hexdigest(it), FileExtension.getStartupPath()) ||
                    StartupMediaHelper.getStartupMediaConfig(urlMediaMap[it]?.id).isNullOrEmpty()
        }
        download(list, FileExtension.getStartupPath())
    }

    fun startVideoDownload(startupMediaList: List<StartupMediaConfigModel>?) {
        if (startupMediaList.isNullOrEmpty()) return
        val startupMediaList = startupMediaList.toMutableList()
        val urlMediaMap = mutableMapOf<String, StartupMediaConfigModel>()

        videoDownloader.successHandler = { url, file ->
            val item = urlMediaMap[url]
            StartupMediaHelper.setStartupMediaPath(item?.id, file.path)
        }

        startupMediaList.forEach {
            // Only entries whose type matches the video value are queued here.
            if (it.type == StartupAdType.Video.value) {
                val url = it.video?.url ?: ""
                urlMediaMap[url] = it
            }
        }

        val newURL = urlMediaMap.filter { it.key.isNotEmpty() }
        val list = newURL.keys.toList().filter {
            // The cache check uses the video queue's cacheKey rather than the plain MD5 used for
            // images.
            val key = videoDownloader.cacheKey(it)
            !DownloadUtil.instance.isCached(key, FileExtension.getStartupPath()) ||
                    StartupMediaHelper.getStartupMediaConfig(urlMediaMap[it]?.id).isNullOrEmpty()
        }
        videoDownloader.downloadMediaToDirectory(list, FileExtension.getStartupPath())
    }
}
