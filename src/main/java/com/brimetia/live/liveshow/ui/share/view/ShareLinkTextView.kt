/*
 * Builds a share-panel action that shows either a link option or a lens-switch option, depending
 * on one constructor flag. The programmatic constructor sets horizontal action padding, the top
 * icon, the text and click forwarding. The XML constructors only pass through to the base view.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

class ShareLinkTextView : BaseShareTextView {
    constructor(
        context: Context?,
        isLightModel: Boolean = true,
        isLinked: Boolean = true,
        clickListener: (() -> Unit)? = null,
    ) : super(context, isLightModel) {
        setPadding(getOptionalActionPadding(), 0, getOptionalActionPadding(), 0)
        // When isLinked is false, the view shows the link icon and text. When it is true, which is
        // the default, it shows the lens-switch icon and text instead.
        if (!isLinked) {
            configTextViewImage(top = R.mipmap.ic_link_share)
            setText(R.string.link)
        } else {
            configTextViewImage(top = R.mipmap.ic_change_camera)
            setText(R.string.switch_lens)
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
