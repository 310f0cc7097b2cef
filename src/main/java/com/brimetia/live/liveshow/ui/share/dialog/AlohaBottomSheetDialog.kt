package com.brimetia.live.liveshow.ui.share.dialog

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The bottom sheet dialog of BaseBottomSheetDialogFragment: it opens fully expanded, so a sheet
 * taller than the peek height shows whole.
 */
class AlohaBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

    override fun onStart() {
        super.onStart()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
