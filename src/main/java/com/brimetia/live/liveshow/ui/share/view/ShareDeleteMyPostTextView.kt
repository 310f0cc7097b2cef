/*
 * Share-menu item for deleting the user's own post; it only shows the delete label and icon and
 * hands the click to the caller, doing no deletion itself.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

/**
 *  删除自己的帖子
 */
class ShareDeleteMyPostTextView : BaseShareTextView {

    constructor(
        context: Context?, isLightModel: Boolean = true, clickListener: (() -> Unit)? = null
    ) : super(context, isLightModel) {
        // The top icon depends on the mode; the text color comes from the base constructor.
        this.setPadding(optionalActionPadding, 0, optionalActionPadding, 0)
        setText(R.string.delete)
        if (isLightModel) {
            this.configTextViewImage(
                top = R.mipmap.share_delete_white_bg
            )
        } else {
            this.configTextViewImage(
                top = R.mipmap.share_delete_black_bg
            )
        }

        // A null clickListener makes the click a no-op.
        this.onSingleClick {
            clickListener?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )
}
