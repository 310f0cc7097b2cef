package quavarix.android.framework.extension

import android.content.Context
import android.os.Environment
import com.bumptech.glide.Glide
import java.io.File
import java.util.Locale

/**
 * The app's folders, made on first use: kept files under the app's external files folder (its
 * internal one when there is none), cached ones under its cache folder. init hands it the
 * application; FrameworkApplication.initialize does so.
 */
object FileExtension {

    val instance: FileExtension get() = this

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    private fun dir(parent: File, name: String): File = File(parent, name).apply { mkdirs() }

    private fun filesDir(name: String): File = dir(context.getExternalFilesDir(null) ?: context.filesDir, name)

    fun getCacheDir(): File = context.cacheDir

    fun getCacheDirectory(): File = getCacheDir()

    fun getImageCacheDir(): File = dir(getCacheDir(), "image")

    val cacheImageDir: File get() = getImageCacheDir()

    fun getVideoCacheDir(): File = dir(getCacheDir(), "video")

    val cacheVideoDir: File get() = getVideoCacheDir()

    fun getTempDir(): File? = dir(getCacheDir(), "temp")

    fun getImageDir(): File = filesDir("image")

    fun imageDir(): File = getImageDir()

    fun imageDirectory(): File = getImageDir()

    fun videoDirectory(): File = filesDir("video")

    fun getMediaDirectory(): File = filesDir("media")

    fun getUserPicDir(): File = filesDir("user_pic")

    fun getResourcePath(): String = filesDir("resource").path + File.separator

    fun getStartupPath(): String = filesDir("startup").path + File.separator

    /**
     * The public folder type DownloadManager saves new app versions into, and the folder itself.
     */
    fun getTempPath(): String = Environment.DIRECTORY_DOWNLOADS

    fun getDownloadDir(): File? = Environment.getExternalStoragePublicDirectory(getTempPath())

    fun getDownloadPath(): String? = getDownloadDir()?.path

    fun createImageFile(): File = File(getImageDir(), "${System.currentTimeMillis()}.jpg")

    fun createAvatarFile(): File = File(getUserPicDir(), "${System.currentTimeMillis()}_avatar.jpg")

    /**
     * Deletes everything in the cache folder and in user_pic, which the settings count as cache too.
     */
    fun clearCache() {
        listOf(getCacheDir(), getUserPicDir()).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    fun clearCacheFiles() = clearCache()

    /**
     * 1023 gives "1023B", 1536 "1.5KB", 3 * 1024 * 1024 "3.0MB".
     */
    fun formatFileSize(size: Long): String {
        var value = size.toDouble()
        val units = listOf("B", "KB", "MB", "GB")
        var unit = 0
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "$size${units[0]}" else String.format(Locale.US, "%.1f%s", value, units[unit])
    }

    /**
     * Downloads the image off the main thread into the image folder; the listener hears the saved
     * path or the error, on that thread.
     */
    fun downloadImage(context: Context?, url: String?, listener: ImageDownLoadListener?) {
        if (context == null || url.isNullOrEmpty()) {
            listener?.error("no context or url")
            return
        }
        Thread {
            try {
                val cached = Glide.with(context.applicationContext).asFile().load(url).submit().get()
                val target = createImageFile()
                cached.copyTo(target, true)
                listener?.succeed(target.path)
            } catch (e: Exception) {
                listener?.error(e.message)
            }
        }.start()
    }
}
