/*
 * Builds a share button with the WeChat icon and label. A tap shares a web page through
 * WechatShare with isTimeLine set to false, then passes that WechatShare to an optional callback.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.WechatShare
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

/**
 * description : 微信分享
 */
class ShareWeChatTextView : BaseShareTextView {
    // 微信接口
    private val wechatShare by lazy { WechatShare() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context?,
        shareBuilder: ShareBuilder?,
        isLightModel: Boolean = true,
        clickListener: ((WechatShare) -> Unit)? = null
    ) : super(context, isLightModel) {
        setPadding(getThirdPartyPadding(), 0, getThirdPartyPadding(), 0)
        configTextViewImage(top = R.mipmap.share_wechat)

        setText(R.string.wechat)
        // The callback runs even when shareBuilder is null, so the caller still gets the lazily
        // created WechatShare although no share is made.
        onSingleClick {
            if (shareBuilder != null) {
                // The flag is set to false explicitly because the builder may still hold true from
                // the moments view.
                shareBuilder.isTimeLine = false
                wechatShare.shareWebPage(shareBuilder)
            }
            clickListener?.invoke(wechatShare)
        }
    }
}
