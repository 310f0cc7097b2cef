/*
 * Builds the open-browser action for the share panel in code. It sets horizontal action padding
 * with zero vertical padding, fixed text, and a top icon picked by theme, and forwards clicks to
 * the optional listener. The XML constructors set none of this.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

class ShareOpenBrowserTextView : BaseShareTextView {

    constructor(context: Context?, isLightModel: Boolean = true, clickListener: (() -> Unit)? = null) : super(context, isLightModel) {
        setPadding(getOptionalActionPadding(), 0, getOptionalActionPadding(), 0)
        setText(R.string.open_browser)
        // Light mode, the default, uses the white-background icon; any other mode uses the
        // black-background one.
        if (isLightModel) {
            configTextViewImage(top = R.mipmap.share_open_browser_white_bg)
        } else {
            configTextViewImage(top = R.mipmap.share_open_browser_black_bg)
        }
        onSingleClick { clickListener?.invoke() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
