/*
 * Stateless singleton click listener whose handler does nothing, so one instance serves every
 * dialog.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.content.DialogInterface

internal object CloseOBSLiveShowAlertCancelListener  : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        /*nothing*/
    }
}
