/*
 * Provides a reply-to-comment input in which an inline text field hands editing off to a
 * bottom-anchored dialog that holds a second editor. The activity-based constructor wires
 * everything: it tags both editors with the target comment, builds the dialog, and copies text
 * from the inline field to the dialog editor on touch and back on dismiss. Sending disables the
 * send image until sendComment's callback runs, and clears both fields only on success. The shared
 * keyboardDisplay flag switches clickCommentItem between resetting the inline field and opening
 * the dialog for a reply.
 */
package com.brimetia.live.liveshow.ui.comment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.brimetia.live.liveshow.R

import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.showKeyboard
import quavarix.android.framework.logger.LoggerModuleInfo

class NotifyCommentLayout : CommentLayout {
    private var username: String? = null
    /**
     * Holds the dialog's editor and send image; it is built for every constructor, but only the
     * activity constructor places it in a dialog.
     */
    private val commentLayout: AHEditTextLayout = AHEditTextLayout(getContext())
    internal var dialog: CustomAlertDialog? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Only this constructor creates the dialog, so with the other constructors the dialog stays
     * null and showCommentDialog does nothing.
     */
    constructor(
        activity: Activity, listener: CommentApiInterface,
        moduleInfo: LoggerModuleInfo?, commentViewModel: CommentLayoutViewModel,commentModel: PostCommentModel
    ) : super(activity, listener,moduleInfo,commentViewModel) {

        this.username = commentModel.user.name
        // username must be assigned first, because the label text is built from it; the arguments
        // passed here are ignored.
        updateCommentTitle(null, 0)
        findViewById<EditText>(R.id.commentInputEditText).hint =
            getContext().getString(R.string.comment_in_reply_hint, commentModel.user.name)
        // The tag on each editor records which comment a reply targets, and the send handler reads
        // it back; a tag that is not a PostCommentModel becomes null through the safe cast.
        findViewById<EditText>(R.id.commentInputEditText).setTag(commentModel)
        commentLayout.findViewById<EditText>(R.id.commentEditText).tag = commentModel
        commentLayout.setCommentModel(commentModel)
        dialog = CustomAlertDialog(context)


        dialog?.setView(commentLayout)
        dialog?.create()
        dialog?.setOnDismissListener {
            context.hideKeyboard()
            keyboardDisplay = false
        }
        // The send image is dimmed and made unclickable before sending so it cannot be pressed
        // twice, and the callback restores it whatever the outcome.
        commentLayout.setSendClickListener {
            commentLayout.findViewById<ImageView>(R.id.commentEditSendImage).alpha = 0.5f
            commentLayout.findViewById<ImageView>(R.id.commentEditSendImage).isClickable = false
            sendComment(
                commentLayout.findViewById<EditText>(R.id.commentEditText).getText().toString(),
                commentLayout.findViewById<EditText>(R.id.commentEditText).getTag() as? PostCommentModel
            ) {
                commentLayout.findViewById<ImageView>(R.id.commentEditSendImage).isClickable = true
                commentLayout.findViewById<ImageView>(R.id.commentEditSendImage).alpha = 1.0f
                if (it) {
                    findViewById<EditText>(R.id.commentInputEditText).setText(null)
                    commentLayout.findViewById<EditText>(R.id.commentEditText)?.setText(null)
                }

            }
            // The dialog closes right away without waiting for the callback; its dismiss listener
            // copies the dialog text back to the inline field, so unsent text is kept unless
            // success clears it.
            dialog?.dismiss()
        }

        dialog?.setOnShowListener {
            // The keyboard request is posted 50 ms after the dialog reports it is shown.
            postDelayed({
                context.showKeyboard(commentLayout.findViewById<View>(R.id.commentEditText))
            }, 50)
        }

        dialog?.setOnDismissListener {
            findViewById<EditText>(R.id.commentInputEditText).setText(
                commentLayout.findViewById<EditText>(
                    R.id.commentEditText
                ).getText()
            )
            context.hideKeyboard()
            keyboardDisplay = false
        }
        // The inline text is copied into the dialog editor with the cursor at its end; returning
        // true consumes the touch, so the inline field does not handle it itself.
        findViewById<EditText>(R.id.commentInputEditText).setOnTouchListener { _, _ ->
            commentLayout.findViewById<EditText>(R.id.commentEditText).setText(
                findViewById<EditText>(
                    R.id.commentInputEditText
                ).getText()
            )
            commentLayout.findViewById<EditText>(R.id.commentEditText)
                .setSelection(findViewById<EditText>(R.id.commentInputEditText).getText().length)

            showCommentDialog()
            true
        }
    }

    /**
     * Ignores both parameters and always shows the label built from username.
     */
    override fun updateCommentTitle(title: String?, visible: Int) {
        findViewById<TextView>(R.id.commentCountLabel).visibility = VISIBLE
        findViewById<TextView>(R.id.commentCountLabel).text =
            context.getString(R.string.with_people_session, username)
    }
    /**
     * The window settings are applied after show, anchoring the dialog to the bottom at full width
     * with a white background.
     */
    private fun showCommentDialog() {
        dialog?.show()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }


    /**
     * With keyboardDisplay false, tapping another user's comment retargets the tag, opens the
     * dialog and sets the flag; the next tap only resets the inline field and clears the flag.
     * Taps on the user's own comments do nothing while the flag is false.
     */
    override fun clickCommentItem(model: PostCommentModel) {
        if (keyboardDisplay) {
            findViewById<EditText>(R.id.commentInputEditText).setCompoundDrawables(null, null, null, null)
            findViewById<EditText>(R.id.commentInputEditText).refreshDrawableState()
            findViewById<EditText>(R.id.commentInputEditText).setText("")
            findViewById<EditText>(R.id.commentInputEditText).hint =
                context.getString(R.string.click_input_comment)
            keyboardDisplay = false
        } else {
            if (!model.user.me) {
                findViewById<EditText>(R.id.commentInputEditText).setCompoundDrawables(null, null, null, null)
                findViewById<EditText>(R.id.commentInputEditText).refreshDrawableState()
                findViewById<EditText>(R.id.commentInputEditText).setText("")
                commentLayout.findViewById<EditText>(R.id.commentEditText).setTag(model)
                showCommentDialog()
                findViewById<EditText>(R.id.commentInputEditText).hint =
                    context.getString(R.string.comment_in_reply_hint, model.user.name)
                keyboardDisplay = true
            }
        }

    }
}
