/*
 * Share-menu item labelled with the list string resource, with an optional click callback.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

class ShareKingTextView : BaseShareTextView {

    constructor(
        context: Context?, isLightModel: Boolean = true, clickListener: (() -> Unit)? = null
    ) : super(context, isLightModel) {
        this.setPadding(optionalActionPadding, 0, optionalActionPadding, 0)
        setText(R.string.list)
        // Both branches set the same top icon, so light and dark items differ only by the text
        // color set in the base class.
        if (isLightModel) {
            this.configTextViewImage(
                top = R.mipmap.ic_king_share
            )
        } else {
            this.configTextViewImage(
                top = R.mipmap.ic_king_share
            )
        }

        // Clicks go only to clickListener; nothing happens if it is null.
        this.onSingleClick {
            clickListener?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )
}
