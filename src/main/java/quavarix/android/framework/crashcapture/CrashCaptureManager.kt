/*
 * Captures uncaught exceptions for the whole process. Once installed as the default handler, each
 * crash writes the throwable's stack trace as a serialized String object to a minute-stamped file
 * in a "crash" folder under the context's cache dir. A background HandlerThread, started when the
 * singleton is built, then shows an error message through ToastUtils and, two seconds later,
 * forwards the crash to the handler that was the default at construction. Crash files are written
 * only after init has supplied a context that is still alive.
 */
package quavarix.android.framework.crashcapture

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import quavarix.android.framework.R
import quavarix.android.framework.logger.ToastUtils

class CrashCaptureManager : Thread.UncaughtExceptionHandler {

  private val handler: Handler
  /**
   * This is read once, when the singleton is first created, so it is the handler that was in place
   * before install. Every crash is forwarded to it, and uninstall puts it back.
   */
  private val defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
  private var contextRef: WeakReference<Context>? = null

  /**
   * The tip and the delayed forward both run on this thread's looper, not on the thread that
   * crashed.
   */
  init {
    val handlerThread = HandlerThread("CrashCaptureManager")
    handlerThread.start()
    handler = Handler(handlerThread.getLooper())
  }

  /** The context whose cache dir holds the crash files: none is written or listed before it is handed in. */
  fun init(context: Context) {
    contextRef = WeakReference(context.applicationContext)
  }

  fun install() {
    Thread.setDefaultUncaughtExceptionHandler(this)
  }

  fun uninstall() {
    // Clearing the queue first stops a pending forward from reaching the default handler after
    // uninstall.
    handler.removeCallbacksAndMessages(null)
    Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
  }

  fun clearCrashDir() {
    deleteRecursively(getCrashDir())
  }

  override fun uncaughtException(t: Thread, e: Throwable) {
    val crashFile = createCrashFile()
    // A null file means no context was given through init, or the context has since been
    // collected.
    if (crashFile == null) {
      ToastUtils.showError(contextRef?.get(), R.string.crash_capture_file_is_null)
    } else {
      val stack = android.util.Log.getStackTraceString(e)
      // The stack is stored as a serialized String object rather than plain text, so reading it
      // back needs ObjectInputStream.
      writeObjectToFile(stack, crashFile)
    }

    android.util.Log.d("CrashCaptureManager", "crash file path:" + crashFile?.absolutePath)

    handler.post({
      ToastUtils.showError(contextRef?.get(), R.string.crash_capture_tips)
    })

    // give the tip time to show before handing the crash to the previous handler
    handler.postDelayed({
      defaultHandler.uncaughtException(t, e)
    }, 2000)
  }

  private fun createCrashFile(): File? {
    val dir: File? = getCrashDir()
    if (dir != null) {
      // The name has minute precision. Two crashes in the same minute get the same path, and the
      // later write replaces the earlier file.
      val sdf = SimpleDateFormat("yyyy-MM-dd H:mm", Locale.CHINA).format(Date(System.currentTimeMillis()))
      return File(dir.toString() + File.separator + sdf)
    }
    return null
  }

  fun getCrashDir(): File? {
    val context = contextRef?.get()
    if (context == null) return null

    val path = context.cacheDir.toString() + File.separator + "crash"
    val dir = File(path)
    if (!dir.exists()) {
      dir.mkdir()
    }
    return dir
  }

  /**
   * Children are deleted before their directory, because File.delete removes only empty
   * directories. A null argument, returned when there is no context, does nothing.
   */
  private fun deleteRecursively(f: File?) {
    if (f == null) return

    if (f.isDirectory) {
      for (file in f.listFiles()) {
        deleteRecursively(file)
      }
      f.delete()
    } else
      f.delete()
  }

  /**
   * Returns true only when the write and the flush both succeed, and false after an IOException,
   * which is printed. The object stream is closed before the underlying file stream.
   */
  private fun writeObjectToFile(obj: Serializable, file: File): Boolean {
    var fos: FileOutputStream? = null
    var oos: ObjectOutputStream? = null
    try {
      fos = FileOutputStream(file)
      oos = ObjectOutputStream(fos)
      oos.writeObject(obj)
      oos.flush()
      return true
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      try {
        if (oos != null)
          oos.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      try {
        if (fos != null)
          fos.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
    return false
  }

  /**
   * Construction, including starting the HandlerThread, waits until the first getInstance call and
   * happens once.
   */
  private object Holder {
    val instance = CrashCaptureManager()
  }

  companion object {

    fun getInstance(): CrashCaptureManager {
      return Holder.instance
    }
  }
}
