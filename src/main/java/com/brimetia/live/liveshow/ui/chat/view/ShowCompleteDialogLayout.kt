/*
 * Inflates layout_show_complete_dialog into itself and adds no behaviour beyond that layout's own
 * content.
 */
package com.brimetia.live.liveshow.ui.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate

class ShowCompleteDialogLayout : FrameLayout {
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

    /**
     * Called from every constructor, so the content exists whether the view is built in code or
     * from XML.
     */
    private fun initView() {
        appInflate(R.layout.layout_show_complete_dialog, true)
    }
}
