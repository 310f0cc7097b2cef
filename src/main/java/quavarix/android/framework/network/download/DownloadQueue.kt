/*
 * Downloads a list of URLs one at a time into a cache folder, starting each DownloadTask only
 * after the previous one reports success or failure. While a task runs, its URL is the head of
 * urlList, and downloadTask is null whenever the queue is idle. The progress handler is captured
 * when each task starts, but the success and failure handlers are read when the callbacks fire.
 */
package quavarix.android.framework.network.download

import android.util.Log
import java.io.File
import quavarix.android.framework.crypt.MD5

@Suppress("MemberVisibilityCanBePrivate")
open class DownloadQueue {

    var successHandler: ((String, File) -> Unit)? = null
    var failureHandler: ((String) -> Unit)? = null
    var downLoadProgress: ((Int) -> Unit)? = null
    private var downloadTask: DownloadTask? = null
    private var urlList: MutableList<String> = ArrayList()
    private lateinit var cacheFolder: String
    var justNeedFirstSuccess = false

    /**
     * @return 以url的md5字符串作为缓存文件key
     */
    open fun cacheKey(url: String): String = MD5.hexdigest(url)

    private fun startDownload(url: String) {
        downloadTask = with(DownloadTask.Builder) {
            cacheKey = this@DownloadQueue::cacheKey
            successCallback = { url, file ->
                this@DownloadQueue.successHandler?.invoke(url, file)
                urlList.remove(url)
                if (!justNeedFirstSuccess) {
                    // If justNeedFirstSuccess is set, the first success stops the queue and leaves
                    // the rest queued. For example, with [a, b, c], a fails and b succeeds, so c
                    // waits for the next download() call.
                    checkNextDownload()
                } else {
                    downloadTask = null
                }
                Log.d("AlohaDownloadQueue", "success  $url")

            }
            failureCallback = { url ->
                //无论是否成功链式调用，第一次下载失败都会回调
                this@DownloadQueue.failureHandler?.invoke(url)
                urlList.remove(url)
                checkNextDownload()
                Log.d("AlohaDownloadQueue", "failure  $url")

            }
            progressCallback = this@DownloadQueue.downLoadProgress
            this.url = url
            folder = cacheFolder
            start()
        }
    }

    private fun checkNextDownload() {
        val next = urlList.firstOrNull()
        // An empty-string URL at the head also stops the queue and stays in the list.
        if (next.isNullOrEmpty()) {
            downloadTask = null
        } else {
            startDownload(next)
        }
    }

    fun download(urls: List<String>, folder: String) {
        urlList.addAll(urls)
        cacheFolder = folder
        // If a task is already running, the URLs are only appended, and the running chain reaches
        // them in order.
        if (downloadTask == null) {
            checkNextDownload()
        }
    }

    fun cancel(mayInterruptIfRunning: Boolean) {
        downloadTask?.cancel(mayInterruptIfRunning)
        downloadTask = null
    }
}
