/*
 * An AlertDialog that hides the soft keyboard before dismissing when the focused view is an
 * EditText.
 */
package com.brimetia.live.liveshow.ui.comment

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import quavarix.android.framework.extension.hideKeyboard

class CustomAlertDialog(context: Context) : AlertDialog(context) {


    override fun dismiss() {
        currentFocus?.run {
            if (this is EditText) {
                hideKeyboard(this@CustomAlertDialog.context, this)
            }
        }
        // This runs after the focus check, so the keyboard is hidden first.
        super.dismiss()
    }

}
