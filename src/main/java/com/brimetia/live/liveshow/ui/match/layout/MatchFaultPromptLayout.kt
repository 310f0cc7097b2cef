package com.brimetia.live.liveshow.ui.match.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * The prompt that takes the card stack's place when no cards can be shown: an image, a title, an
 * optional message and an optional action button that runs the given action.
 */
class MatchFaultPromptLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var action: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        appInflate(R.layout.layout_match_fault_prompt, true)
        findViewById<TextView>(R.id.promptActionTextView).onSingleClick { action?.invoke() }
    }

    fun setPromptImage(image: Int) {
        findViewById<ImageView>(R.id.promptImageView).setImageResource(image)
    }

    fun setPromptTitle(title: String) {
        findViewById<TextView>(R.id.promptTitleTextView).text = title
    }

    fun setPromptMessage(message: String?) {
        findViewById<TextView>(R.id.promptMessageTextView).text = message
    }

    /**
     * A null text hides the button.
     */
    fun setPromptActionButton(actionButton: String?) {
        val button = findViewById<TextView>(R.id.promptActionTextView)
        button.text = actionButton
        button.visibility = if (actionButton == null) View.GONE else View.VISIBLE
    }

    fun setPromptAction(action: (() -> Unit)?) {
        this.action = action
    }
}
