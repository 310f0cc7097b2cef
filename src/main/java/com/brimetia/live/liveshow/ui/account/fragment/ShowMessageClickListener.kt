/*
 * Closes the given activity when the dialog button it is attached to is clicked, whichever button
 * it is.
 */
package com.brimetia.live.liveshow.ui.account.fragment

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

internal class ShowMessageClickListener(private val mActivity: FragmentActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        mActivity.finish()
    }
}
