/*
 * Builds the QQ entry of the share panel. On click, it marks the given share builder as a
 * non-timeline share, passes it to a lazily created QQTencentShare, and then hands that share
 * object to the optional listener. Only the programmatic constructor sets padding, icon, text and
 * click handling.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.QQTencentShare
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

class ShareQQTextView : BaseShareTextView {

    /**
     * The instance is created on first access and reused afterwards, so the listener gets the same
     * object that shared.
     */
    private val qqShare: QQTencentShare by lazy { QQTencentShare() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context?, shareBuilder: ShareBuilder?,
        isLightModel: Boolean = true,
        clickListener: ((QQTencentShare) -> Unit)? = null,
    ) : super(context, isLightModel) {
        setPadding(getThirdPartyPadding(), 0, getThirdPartyPadding(), 0)
        configTextViewImage(top = R.mipmap.qq_icon)
        setText(R.string.qq)
        onSingleClick {
            // apply changes the caller's builder in place. If the builder is null, no share
            // starts, but the listener still runs.
            shareBuilder?.apply {
                this.isTimeLine = false
                qqShare.shareWebPage(this)
            }
            clickListener?.invoke(qqShare)
        }
    }
}
