/*
 * Watches the internal and external image tables of the media store through one content observer
 * each, with callbacks on the main thread. On every change it reads the newest row of that table
 * and reports it if it was added since startListen, differs from the last reported path and has
 * "screenshot" in its lowercased path. startListen and stopListen register and unregister both
 * observers, and a flag makes repeated calls do nothing.
 */
package quavarix.android.framework.view.listener

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Tells the listener about each screenshot saved while listening: an image added to the media
 * store whose path names a screenshot. A screenshot taller than the screen counts as long.
 */
class ScreenShotListenerManager private constructor(context: Context) {

    interface OnScreenShotListener {
        fun onShot(imagePath: String, isLongScreen: Boolean)
    }

    private val context = context.applicationContext ?: context
    private var listener: OnScreenShotListener? = null
    private var startTime = 0L
    private var lastPath: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each observer is paired with its table, so a change queries the table that fired.
     */
    private val observers = listOf(MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        .map { uri ->
            uri to object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) = handleChange(uri)
            }
        }
    private var listening = false

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun setOnScreenShotListener(listener: OnScreenShotListener?) = setListener(listener)

    /**
     * Only screenshots taken from now on are reported.
     */
    fun startListen() {
        if (listening) return
        listening = true
        startTime = System.currentTimeMillis()
        // Passing true also counts changes to individual image uris under the table.
        observers.forEach { (uri, observer) -> context.contentResolver.registerContentObserver(uri, true, observer) }
    }

    fun stopListen() {
        if (!listening) return
        listening = false
        observers.forEach { (_, observer) -> context.contentResolver.unregisterContentObserver(observer) }
    }

    fun resume() = startListen()

    fun pause() = stopListen()

    @Suppress("DEPRECATION")
    private fun handleChange(uri: Uri) {
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.HEIGHT)
        val cursor = try {
            // Sorted newest first, so the first row is the latest image.
            context.contentResolver.query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")
        } catch (e: SecurityException) {
            null
        } ?: return
        cursor.use {
            if (!it.moveToFirst()) return
            val path = it.getString(0) ?: return
            // DATE_ADDED is in seconds; multiplying by 1000 makes it comparable with startTime in
            // milliseconds.
            val addedMillis = it.getLong(1) * 1000
            val height = it.getInt(2)
            // The one-second slack covers DATE_ADDED being whole seconds: with startTime 10500, an
            // image added at 10 s (10000) counts, but one added at 9 s does not. lastPath stops
            // one file that triggers several changes, or both tables, from being reported twice.
            if (addedMillis < startTime - 1000 || path == lastPath || !path.lowercase().contains("screenshot")) return
            lastPath = path
            // Long when the image is taller than the display's real height, which includes the
            // system bars.
            listener?.onShot(path, height > screenHeight())
        }
    }

    private fun screenHeight(): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    companion object {
        fun newInstance(context: Context): ScreenShotListenerManager = ScreenShotListenerManager(context)

        /**
         * Like from, this builds a new instance on every call, so the caller must keep the one it
         * started in order to stop it.
         */
        fun getInstance(context: Context): ScreenShotListenerManager = newInstance(context)

        fun from(context: Context): ScreenShotListenerManager = newInstance(context)
    }
}
