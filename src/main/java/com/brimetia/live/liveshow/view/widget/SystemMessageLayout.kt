/*
 * Shows a single static system message. Setting systemMessageModel copies its systemMessage into
 * messageTextView, while a null model leaves the current text as it is. The forActor flag of the
 * code constructor picks between two layouts, but the XML constructors always inflate the regular
 * one.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.SystemMessageViewModel

import quavarix.android.framework.extension.appInflate

class SystemMessageLayout : FrameLayout {

    var systemMessageModel: SystemMessageViewModel? = null
        set(value) {
            field = value
            value?.let {
                findViewById<TextView>(R.id.messageTextView).text = it.systemMessage
            }
        }

    constructor(context: Context, forActor: Boolean = false) : super(context) {
        init(forActor)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Inflates the chosen layout into this view; the setter relies on this having run so that
     * messageTextView can be found.
     */
    fun init(forActor: Boolean = false) {
        if (forActor) {
            appInflate(R.layout.layout_system_message_for_actor, true)
        } else {
            appInflate(R.layout.layout_system_message, true)
        }
    }
}
