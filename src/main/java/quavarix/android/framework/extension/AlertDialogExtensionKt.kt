/*
 * Builds, shows and recolours AlertDialog buttons. createShow is the shared path: it creates the
 * dialog, shows it, then applies the default colours to the positive, negative and neutral
 * buttons. createAndShow and createAndShowOf both route to createShow.
 */
@file:JvmName("AlertDialogExtensionKt")

package quavarix.android.framework.extension

import android.app.AlertDialog

fun AlertDialog.setPositiveButtonTextColor(color: Int = 0xffff2626.toInt()) = setButtonTextColor(AlertDialog.BUTTON_POSITIVE, color)

fun AlertDialog.setNegativeButtonTextColor(color: Int = 0xff404040.toInt()) = setButtonTextColor(AlertDialog.BUTTON_NEGATIVE, color)

fun AlertDialog.setNeutralButtonTextColor(color: Int = 0xff404040.toInt()) = setButtonTextColor(AlertDialog.BUTTON_NEUTRAL, color)

/**
 * getButton is null-checked with ?., so a button the dialog lacks is skipped instead of throwing;
 * the dialog itself is returned.
 */
fun AlertDialog.setButtonTextColor(which: Int, color: Int): AlertDialog? = this.apply { getButton(which)?.setTextColor(color) }

fun AlertDialog.Builder.createShow(): AlertDialog =
    create().apply {
        // Showing comes first because the colour calls look buttons up with getButton, which finds
        // them only once the dialog is built and shown.
        show()
        setPositiveButtonTextColor()
        setNegativeButtonTextColor()
        setNeutralButtonTextColor()
    }

fun AlertDialog.Builder.createAndShow(): AlertDialog = createShow()

@JvmName("createAndShowOf")
fun createAndShow(builder: AlertDialog.Builder): AlertDialog = builder.createShow()
