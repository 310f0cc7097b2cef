/*
 * Share-menu item for adding to the blacklist, built in code with caller-supplied text and an
 * optional click callback.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

/**
 * 添加黑名单
 */
class ShareAddBlackListTextView : BaseShareTextView {

    constructor(
        context: Context?, isLightModel: Boolean = true, text: String, clickListener: (() -> Unit)? = null
    ) : super(context, isLightModel) {
        // Uses the base class's 15dp horizontal padding with no vertical padding; the top drawable
        // is chosen by mode.
        this.setPadding(optionalActionPadding, 0, optionalActionPadding, 0)
        setText(text)
        if (isLightModel) {
            this.configTextViewImage(
                top = R.mipmap.share_add_black_white_bg
            )
        } else {
            this.configTextViewImage(
                top = R.mipmap.share_add_black_black_bg
            )
        }
        // When clickListener is null the click does nothing.
        this.onSingleClick {
            clickListener?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )
}
