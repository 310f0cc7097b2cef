package com.brimetia.live.liveshow.ui.match.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * The dialog body shown when the server says the user's avatar does not look real: change it
 * now, or not yet.
 */
class FakeAvatarPromptLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        appInflate(R.layout.layout_fake_avatar_prompt, true)
    }

    fun setChangeAvatarCallBack(callBack: () -> Unit) {
        findViewById<TextView>(R.id.changeAvatarTextView).onSingleClick { callBack() }
    }

    fun setNotYetCallBack(callBack: () -> Unit) {
        findViewById<TextView>(R.id.notYetTextView).onSingleClick { callBack() }
    }
}
