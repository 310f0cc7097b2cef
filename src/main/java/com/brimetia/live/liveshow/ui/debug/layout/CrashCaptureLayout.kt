/*
 * Builds a debug panel that turns crash capture on or off, lists the saved crash log files and
 * shows one file's text in a full-screen dialog. When the view is set up, it inflates its layout,
 * initializes the crash capture manager and restores the switch from stored settings. It then
 * wires the switch and the clear button and fills the file list. Tapping a row reads that file on
 * a background thread and masks package names in each line. It then posts a CrashTextDetailLayout
 * dialog back to the UI thread through the host Activity.
 */
package com.brimetia.live.liveshow.ui.debug.layout

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.layout_crash_capture.view.*
import quavarix.android.framework.crashcapture.CrashCaptureManager
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.storage.LocalStoreSettings

class CrashCaptureLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_crash_capture, true)
        // The manager is initialized before showCrashLogFile, further down, asks it for the crash
        // directory.
        CrashCaptureManager.getInstance().init(context)
        (LocalStoreSettings.crashCaptureSwitch.value)?.let {
            // When nothing has been stored yet, the switch keeps the checked state from its
            // layout.
            crashCaptureSwitchLayout.setChecked(it)
        }
        // Each toggle first installs or uninstalls capture on the manager and then saves the
        // choice, so the next time this view is built the block above restores it.
        crashCaptureSwitchLayout.setOnCheckedChangeListener { enable ->
            if (enable) {
                CrashCaptureManager.getInstance().install()
            } else {
                CrashCaptureManager.getInstance().uninstall()
            }
            LocalStoreSettings.crashCaptureSwitch.value = enable
        }

        clearCrashLogLayout.onSingleClick {
            CrashCaptureManager.getInstance().clearCrashDir()
            // Removing the rows and hiding the scroll view keeps the screen in step with the
            // cleared directory without listing it again.
            crashLogFileLayout.removeAllViews()
            crashLogFileScrollView.visibility = View.GONE
        }

        showCrashLogFile()
    }

    private fun showCrashLogFile() {
        val crashDir = CrashCaptureManager.getInstance().getCrashDir()
        // A missing directory, and below it an empty one, hides the whole list container instead
        // of showing an empty scroll area.
        if (crashDir == null || !crashDir.exists()) {
            crashLogFileScrollView.visibility = View.GONE
            return
        }

        val crashFileArray = crashDir.listFiles()
        val crashFileList = crashFileArray.toMutableList()
        if (crashFileList.isEmpty()) {
            crashLogFileScrollView.visibility = View.GONE
            return
        }
        // Rows appear in the order listFiles returns, and each row's position drives its striping.
        crashFileList.forEachIndexed { index, file ->
            crashLogFileLayout.addView(newCrashLogTextView(index, file))
        }
    }

    private fun newCrashLogTextView(index: Int, file: File): TextView {
        val textView = TextView(context)
        textView.text = file.name
        // Only even positions are shaded, so rows 0, 2 and 4 get the background and rows 1 and 3
        // do not, which gives alternating stripes.
        if (index % 2 == 0) {
            textView.setBackgroundColor(0xFFF7F7F7.toInt())
        }
        // Fifteen dp is converted to pixels for this screen's density and used on all four sides.
        val padding = textView.context.dpToPx(15)
        textView.setPadding(padding, padding, padding, padding)
        textView.onSingleClick {
            showCrashTextAlertDialog(file)
        }
        return textView
    }

    private fun showCrashTextAlertDialog(file: File) {
        val stringBuilder = StringBuilder()
        // The file is read off the main thread, so the dialog cannot be built here, and
        // showAlertDialog posts it back to the UI thread.
        thread {
            try {
                val fr = FileReader(file)
                val br = BufferedReader(fr)
                var mLine = br.readLine()
                while (mLine != null) {
                    val replaceLine =
                        replaceSpecificString(mLine) + "\n\n"
                    stringBuilder.append(replaceLine)
                    mLine = br.readLine()
                }
                val crashText = stringBuilder.toString()
                showAlertDialog(crashText)
                br.close();
                fr.close();
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun showAlertDialog(crashText: String) {
        // If the context is not an Activity, nothing is posted and no dialog appears.
        val activity = context as? Activity
        activity?.runOnUiThread {
            val crashTextDetailLayout = CrashTextDetailLayout(context)
            crashTextDetailLayout.configCrashText(crashText)
            val alertDialog = AlertDialogExtension.createBuilder(context)
                .setView(crashTextDetailLayout)
                .create()
            crashTextDetailLayout.configButtonClickEvent {
                alertDialog.dismiss()
            }
            alertDialog.show()
            // After show(), the window is centred, stretched to fill the screen and given a
            // transparent background, so only the custom layout sets what is visible.
            alertDialog.window?.setGravity(Gravity.CENTER)
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT )
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    // Masks the app's own package names in the crash text
    private fun replaceSpecificString(crashText: String): String {
        // mutableMapOf keeps insertion order, so the longer prefixes are replaced before
        // "com.brimetia". Otherwise "com.brimetia.live.X" would become
        // "com.android.crashFour.live.X".
        val map = mutableMapOf(
            "com.brimetia.aloapp" to "com.android.crashOne",
            "com.brimetia.live" to "com.android.crashTwo",
            "quavarix.android.framework" to "com.android.crashThree",
            "com.brimetia" to "com.android.crashFour"
        )

        // For example, "quavarix.android.framework.Y" becomes "com.android.crashThree.Y", and text
        // that matches no key is returned unchanged.
        var replaceText = crashText
        for (entry in map) {
            replaceText = replaceText.replace(entry.key, entry.value)
        }
        return replaceText
    }
}
