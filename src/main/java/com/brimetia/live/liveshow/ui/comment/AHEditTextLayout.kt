/*
 * Comment input bar made of an edit text, a send icon and an expression panel. The icon click and
 * the keyboard send action both raise the sendClick callback, which reads no text itself. The send
 * icon is shown only while the field has text. Picked expressions are inserted at the cursor.
 * setCommentModel puts the replied-to user's name in the hint and stores the model in the edit
 * text's tag.
 */
package com.brimetia.live.liveshow.ui.comment

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_notify_comment_edittext.view.*
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

class AHEditTextLayout : FrameLayout {


    /**
     * While null, both send paths do nothing. setSendClickListener assigns the same field.
     */
    public  var  sendClick :(()->Unit)?=null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    public fun setCommentModel(commentModel: PostCommentModel) {
        commentEditText.hint = context.getString(R.string.comment_in_reply_hint, commentModel.user.name)
        // The tag keeps the model being replied to, so code that later reads the field can
        // retrieve it.
        commentEditText.tag = commentModel
    }
    

    private fun initView() {
        appInflate(R.layout.layout_notify_comment_edittext, true)
        bindClick()
    }

    fun setSendClickListener(listener: () -> Unit){
        sendClick = listener
    }

    private fun bindClick() {
        commentEditSendImage.onSingleClick {
            sendClick?.invoke()
        }
        // The multi-line flag, together with setSingleLine(false) and two max lines, lets long
        // comments wrap to a second visible line.
        commentEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        commentEditText.setSingleLine(false)
        commentEditText.setMaxLines(2)
        // The listener returns true for every action, consuming it. sendClick fires only for
        // IME_ACTION_SEND while the field is not empty.
        commentEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND && commentEditText.text.length > 0){
                sendClick?.invoke()
            }
            true
        }
        commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The icon's visibility only changes after an edit, so until the first change it keeps
            // whatever state the layout gives it.
            override fun afterTextChanged(s: Editable?) {
                commentEditSendImage.visibility =
                    if (commentEditText.length() > 0) View.VISIBLE else View.GONE

            }

        })
        commentExpressionLayout.setItemClickListener {
            // The expression goes in at selectionStart; text that is selected at the time is kept
            // and follows the insertion.
            commentEditText.text.insert(commentEditText.selectionStart, it)
        }
    }
}
