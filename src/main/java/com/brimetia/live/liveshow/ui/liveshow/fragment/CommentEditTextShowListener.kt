/*
 * When the comment dialog appears, this waits 50 ms through a post on the comment layout and then
 * opens the soft keyboard on its comment field.
 */
package com.brimetia.live.liveshow.ui.liveshow.fragment

import android.content.DialogInterface
import android.widget.EditText
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowCommentEditTextLayout
import quavarix.android.framework.extension.showKeyboard

internal class CommentEditTextShowListener(
        private val fragment: LiveShowFragment,
        private val commentEditTextLayout: LiveShowCommentEditTextLayout
) :DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The delayed block runs later on the layout's thread. If the fragment has lost its
        // activity by then, apply is skipped and no keyboard opens.
        commentEditTextLayout.postDelayed({
            fragment.activity?.apply {
                val commentEditText = commentEditTextLayout.findViewById<EditText>(R.id.commentEditText)
                showKeyboard(this, commentEditText)
            }
        }, 50)
    }
}
