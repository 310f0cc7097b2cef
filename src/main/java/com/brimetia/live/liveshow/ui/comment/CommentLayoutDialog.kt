/*
 * Shows a CommentLayout in an AppDialog bound to the given window. Closing by button, back press
 * or the dialog itself first tries to hide the input keyboard, and the dialog hides only when that
 * call returns false. Comments load after the show animation ends. After the hide animation ends,
 * hiddenCallBack receives the view model's postId and commentCount.
 */
package com.brimetia.live.liveshow.ui.comment

import android.view.Window
import com.brimetia.live.liveshow.R
import quavarix.android.framework.view.AppDialog

class CommentLayoutDialog {

    companion object {
        fun display(
            window: Window?,
            commentLayout: CommentLayout,
            coverBgColor: Int,
            hiddenCallBack: ((String, Int) -> Unit)? = null
        ) {
            // With a null window nothing is shown and hiddenCallBack never fires.
            if (window == null) {
                return
            }
            val dialog = AppDialog.fromWindow(window)
                .setContent(commentLayout, true)
                .withPosition(0)
                .setCoverColor(coverBgColor)
                .bindSubViewClickEvent(mutableMapOf(
                    R.id.closeButton to { dialog: AppDialog ->
                        if (!commentLayout.hiddenInputKeyboard()) { //关闭评论动效
                            dialog.hide()
                        }
                    },
                    R.id.container to { _: AppDialog ->
                        //插入空响应事件避免进行点击穿透
                    }
                ))
            dialog.hideByBackPress = false
            dialog.hideBySelfCallback = {
                !commentLayout.hiddenInputKeyboard()
            }
            // Returning false leaves the back press to the dialog, which hides only if
            // hiddenInputKeyboard returned false.
            dialog.onBackPressCallback = {
                dialog.hideByBackPress = !commentLayout.hiddenInputKeyboard()
                dialog.hideByClick = dialog.hideByBackPress
                false
            }
            dialog.displayAnimationEnd = {
                commentLayout.getCommentListData(null)
            }
            dialog.hideAnimationEnd = {
                commentLayout.commentViewModel?.run {
                    hiddenCallBack?.invoke(postId, commentCount)
                }
            }
            val show = dialog.show()
            // This is set after show so the layout can hide the same shown instance itself.
            commentLayout.hiddenAction = {
                show.hide()
            }
        }
    }
}
