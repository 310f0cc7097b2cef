/*
 * Turns an optional action into a dialog click listener; dialog and which are ignored, and a null
 * action does nothing.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.content.DialogInterface

internal class CameraActivityPositiveClickListener(private val positiveAction: (() -> Unit)?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        positiveAction?.invoke()
    }
}
