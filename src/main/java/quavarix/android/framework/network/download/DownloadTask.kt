/*
 * Downloads one URL into a folder on a background thread and reports the result through optional
 * callbacks. start copies the Builder's shared settings into a new task and runs it on the thread
 * pool. doInBackground skips the network when the file is already cached; otherwise downloadToFile
 * streams the body into a temp file, publishing progress, and renames it into place. onPostExecute
 * looks the file up again to choose which callback to call.
 */
package quavarix.android.framework.network.download

import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import quavarix.android.framework.network.RemoteStorage

class DownloadTask : AsyncTask<String, Int, Boolean>() {
    /**
     * The settings live in the companion object, so every caller shares them and the last values
     * set before start win; url, folder and cacheKey are lateinit, so start throws if any of them
     * was never set.
     */
    class Builder {
        companion object {
            lateinit var url: String
            lateinit var folder: String
            var successCallback: ((String, File) -> Unit)? = null
            var failureCallback: ((String) -> Unit)? = null
            var progressCallback: ((Int) -> Unit)? = null
            lateinit var cacheKey: (String) -> String

            fun start(): DownloadTask {
                val task = DownloadTask()
                task.successCallback = successCallback
                task.failureCallback = failureCallback
                task.progressCallback = progressCallback
                task.generativeCacheKey = cacheKey
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, folder)
                return task
            }
        }
    }

    private lateinit var downloadUrl: String
    private lateinit var downloadFolder: String
    private var successCallback: ((String, File) -> Unit)? = null
    private var failureCallback: ((String) -> Unit)? = null
    private var progressCallback: ((Int) -> Unit)? = null
    private lateinit var generativeCacheKey: (String) -> String

    /**
     * params must hold the URL at index 0 and the folder at index 1; both are kept in fields
     * because onPostExecute needs them again.
     */
    override fun doInBackground(vararg params: String): Boolean {
        //check out args
        downloadUrl = params[0]
        downloadFolder = params[1]

        //check out cache
        val cacheKey = generativeCacheKey(downloadUrl)
        // A cache hit reports 100 percent and succeeds without making any request.
        if (DownloadUtil.isCached(cacheKey, downloadFolder)) {
            publishProgress(100)
            return true
        }

        //if not cached, download file from url
        return downloadToFile(downloadUrl, downloadFolder)
    }

    /**
     * Success needs both a true result and a file found at folder plus key, so a true result with
     * no file there still ends in the failure callback.
     */
    override fun onPostExecute(result: Boolean?) {
        val cacheKey = generativeCacheKey(downloadUrl)
        val file = DownloadUtil.findCachedFile(cacheKey, downloadFolder)
        if (result == true && file != null) {
            successCallback?.invoke(downloadUrl, file)
        } else {
            failureCallback?.invoke(downloadUrl)
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        progressCallback?.invoke(values.firstOrNull() ?: 0)
    }

    /**
     * Returns true only when the whole body reached the destination; the folder is joined to the
     * key by plain concatenation, so it needs a trailing separator for the file to land inside it.
     */
    private fun downloadToFile(url: String, folder: String): Boolean {
        val request = Request.Builder()
                .url(url)
                .apply {
                    RemoteStorage.requestHeaders().entries.forEach {
                        addHeader(it.key, it.value)
                    }
                }
                .build()
        val okhttp = RemoteStorage.httpClient()
        var response: Response? = null
        var outputStream: FileOutputStream? = null

        try {
            //try to download file
            response = okhttp.newCall(request).execute()
            if (!response.isSuccessful) {
                return false
            }

            val body = response.body!!
            val inputStream = body.byteStream()

            //check out folder
            val savedFolder = ensureDirectory(folder)
            if (savedFolder.isNullOrEmpty()) {
                return false
            }

            //check out temp file if needed
            val tempFilePath = "$folder${generativeCacheKey(url)}_temp"
            val destinationFilePath = "$folder${generativeCacheKey(url)}"
            val tempFile = File(tempFilePath)
            if (tempFile.exists()) {
                tempFile.delete()
            }

            //check out destination file if needed
            val destinationFile = File(destinationFilePath)

            //try to write file to temp path
            outputStream = FileOutputStream(tempFile)
            val total = body.contentLength()
            // Buffer is a tenth of the body between 10240 bytes and 1 MB: 500000 bytes gives 50000,
            // an unknown length (-1) gives 10240, and 300 MB gives 1 MB.
            val buffer = ByteArray(Math.min(1024L * 1024, Math.max(10240, (total / 10))).toInt())
            var length: Int
            var count = 0
            length = inputStream.read(buffer)
            while (length != -1) {
                outputStream.write(buffer, 0, length)
                count += length
                // With total 1000 and 250 bytes read this publishes 25; when the length is unknown
                // (-1), no progress is published at all.
                if (total > 0) publishProgress((100L * count / total).toInt())
                length = inputStream.read(buffer)
            }

            // Complete means the temp size matches the advertised length or, when the length is
            // unknown, at least one byte was written.
            val isDownloaded = (tempFile.length() == total || total == -1L && tempFile.length() > 0)
            if (!isDownloaded) {
                tempFile.delete()
                return false
            }

            //move file from temp path to destination path
            return tempFile.renameTo(destinationFile)
        } catch (e: IOException) {
            //remove temp file while occurs IOException
            val savedFolder = ensureDirectory(folder)
            if (savedFolder.isNullOrEmpty()) {
                return false
            }
            val tempFilePath = "$folder${generativeCacheKey(url)}_temp"
            val tempFile = File(tempFilePath)
            if (tempFile.exists()) {
                tempFile.delete()
            }
        } finally {
            // Errors while closing the stream are ignored so that the response is still closed.
            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
            response?.close()
        }
        return false
    }

    /**
     * Returns the folder path, or null when the folder is missing and cannot be created.
     */
    private fun ensureDirectory(path: String): String? {
        val folder = File(path)
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        return folder.path
    }

}
