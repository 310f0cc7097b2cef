/*
 * Inflates a pair of image buttons and lets the owning panel attach one action to each. The panel
 * decides what confirm and cancel mean, and this view only forwards single clicks to those
 * actions.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * The cancel (left) and confirm (right) buttons at the foot of an edit panel.
 */
class BottomConfirmAndCancelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Must run before either setter, since both find their button in the layout inflated here.
        appInflate(R.layout.layout_bottom_confirm_and_cancel, true)
    }

    /**
     * Looks the button up on every call, so the action can be set at any time after construction.
     */
    fun setConfirmButtonClickEvent(action: () -> Unit) {
        findViewById<ImageView>(R.id.confirmImageView).onSingleClick { action() }
    }

    fun setCancelButtonClickEvent(action: () -> Unit) {
        findViewById<ImageView>(R.id.cancelImageView).onSingleClick { action() }
    }
}
