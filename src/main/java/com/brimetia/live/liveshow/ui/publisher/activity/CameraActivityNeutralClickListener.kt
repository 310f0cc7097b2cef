/*
 * Turns an optional action into a dialog click listener; dialog and which are ignored, and a null
 * action does nothing.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.content.DialogInterface

internal class CameraActivityNeutralClickListener(private val neutralAction: (() -> Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        neutralAction?.invoke()
    }
}
