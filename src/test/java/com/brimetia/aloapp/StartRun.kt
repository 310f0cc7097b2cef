package com.brimetia.aloapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.ui.startup.AppRun
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInRule

/**
 * The app's start, not a test of it: `mvn -B -Pstart test` (its own surefire run, with native
 * graphics; `mvn test` leaves it out). The stand-in server runs and the app's base URL points at
 * it; the app starts from its launcher intent as on a device, each screen it opens is followed,
 * and what the last one shows is written to target/start/: screen.png and screen.txt (its
 * visible texts, dialogs on top included).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    @get:Rule
    val standIn = StandInRule()
    private val run = AppRun()

    @Test
    fun startFromTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = run.follow(launcher)
        run.settle(3000)
        while (true) {
            val next: Intent = run.drainStarted().lastOrNull() ?: break
            screen = run.follow(next)
            run.settle(3000)
        }
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        val out = File(System.getProperty("start.out", "target/start")).apply { mkdirs() }
        File(out, "screen.png").outputStream().use { draw(screen, dialogs).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = (listOf(screen.window.decorView) + dialogs.map { it.window!!.decorView }).flatMap { texts(it) }
        File(out, "screen.txt").writeText("${screen.javaClass.name}\n" + texts.joinToString("\n") + "\n")
        println("Start: ${screen.javaClass.simpleName} written to ${out.absolutePath}\n" + texts.joinToString("\n"))
    }

    private fun draw(screen: Activity, dialogs: List<Dialog>): Bitmap {
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs.forEach { dialog ->
            canvas.drawColor(0x99000000.toInt())
            val view = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
