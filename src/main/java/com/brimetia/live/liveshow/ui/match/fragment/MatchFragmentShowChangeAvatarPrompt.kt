/*
 * When invoked, it only dismisses the AlertDialog it was built with.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.app.AlertDialog

internal class MatchFragmentShowChangeAvatarPrompt constructor(private val dialog: AlertDialog) : () -> Unit{
    override fun invoke() {
        dialog.dismiss()
    }
}
