/*
 * Copy-link share-menu item: clicking copies the link produced by the share builder to the
 * clipboard, confirms with a success toast, then runs the optional callback.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.copyToClipboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils

/**
 *  分享Menu中的复制链接
 */
class ShareCopyUrlTextView : BaseShareTextView {

    constructor(
        context: Context?,
        shareBuilder: ShareBuilder?,
        isLightModel: Boolean = true,
        clickListener: (() -> Unit)? = null
    ) : super(context, isLightModel) {
        // Text is fixed to the copy_url string resource; padding and icon choice follow the same
        // pattern as the other items.
        this.setPadding(optionalActionPadding, 0, optionalActionPadding, 0)
        setText(R.string.copy_url)
        if (isLightModel) {
            this.configTextViewImage(
                top = R.mipmap.share_copy_url_white_bg
            )
        } else {
            this.configTextViewImage(
                top = R.mipmap.share_copy_url_black_bg
            )
        }

        // With a null shareBuilder neither the copy nor the toast happens, but clickListener is
        // still invoked; the URL is requested for the Copylink platform on each click.
        this.onSingleClick {
            shareBuilder?.also {
                context?.copyToClipboard(it.shareUrl(SharePlatform.Copylink))
                ToastUtils.showSuccess(context, R.string.copy_success)
            }
            clickListener?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )
}
