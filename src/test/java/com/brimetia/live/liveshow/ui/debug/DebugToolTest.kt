/*
 * Walks the debug tool's crash capture through one full cycle. Turning the switch on replaces the
 * default uncaught-exception handler. A crash on another thread then writes one file under the
 * cache's crash directory, which a reopened tool lists and shows. Clearing deletes the directory,
 * and switching off puts the earlier handler back. A no-op handler takes the place of Android's
 * process-ending one, and the JVM's own handler is restored in finally.
 */
package com.brimetia.live.liveshow.ui.debug

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.debug.activity.DebugToolActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.JobSupport

@RunWith(RobolectricTestRunner::class)
class DebugToolTest {

    /**
     * Each call opens a new DebugToolActivity, so reopening shows what persisted in settings and
     * files.
     */
    private fun open() = JobSupport.open(DebugToolActivity::class.java)

    private fun tap(view: View) {
        // Pressed state is set around the click, then the main looper is idled so posted work such
        // as a dialog has run before the next check.
        view.isPressed = true
        view.performClick()
        view.isPressed = false
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun d1_crashCaptureOnCatchesACrashThatTheToolListsShowsAndClears() {
        // Android always has a handler that ends the process on a crash; the JVM under the test has none
        val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
        val processEnd = Thread.UncaughtExceptionHandler { _, _ -> }
        Thread.setDefaultUncaughtExceptionHandler(processEnd)
        try {
            // processEnd is passed in so the test can tell whether the tool's handler is installed
            // or the earlier one is back.
            crashCaptured(processEnd)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
            // Screens are closed whether the run passed or failed.
            JobSupport.closeScreens()
        }
    }

    private fun crashCaptured(processEnd: Thread.UncaughtExceptionHandler) {
        val crashDir = File(RuntimeEnvironment.getApplication().cacheDir, "crash")

        var tool = open()
        // With no logs yet, the log list's scroll view is hidden.
        assertEquals(View.GONE, tool.findViewById<View>(R.id.crashLogFileScrollView).visibility)
        tap(tool.findViewById<Switch>(R.id.switchButton))
        assertEquals(true, LocalStoreSettings.crashCaptureSwitch.value)
        assertNotSame(processEnd, Thread.getDefaultUncaughtExceptionHandler())

        // Thrown uncaught on its own thread so the test thread survives; join waits until the
        // handler has written the file.
        val crash = Thread { throw IllegalStateException("broke in com.brimetia.live.liveshow.ui.feed") }
        crash.start()
        crash.join()
        assertEquals(1, crashDir.listFiles()!!.size)

        tool = open()
        assertTrue(tool.findViewById<Switch>(R.id.switchButton).isChecked)
        val rows = tool.findViewById<LinearLayout>(R.id.crashLogFileLayout)
        // Each row is a TextView named after its log file.
        assertEquals(crashDir.listFiles()!![0].name, (rows.getChildAt(0) as TextView).text.toString())
        tap(rows.getChildAt(0))
        val text = JobSupport.waitFor { ShadowDialog.getLatestDialog() }!!.findViewById<TextView>(R.id.crashDetailTextView).text.toString()
        // The shown text has the package prefix replaced, and the original prefix appears nowhere
        // in it.
        assertTrue(text, text.contains("broke in com.android.crashTwo.liveshow.ui.feed"))
        assertFalse(text.contains("com.brimetia"))

        tap(tool.findViewById(R.id.clearCrashLogLayout))
        // Clearing removes the crash directory itself, not only its files.
        assertFalse(crashDir.exists())
        tap(tool.findViewById<Switch>(R.id.switchButton))
        assertEquals(false, LocalStoreSettings.crashCaptureSwitch.value)
        assertSame(processEnd, Thread.getDefaultUncaughtExceptionHandler())
        assertEquals(View.GONE, open().findViewById<View>(R.id.crashLogFileScrollView).visibility)
    }
}
