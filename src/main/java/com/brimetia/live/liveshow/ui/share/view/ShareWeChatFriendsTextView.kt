/*
 * Builds a share button with the moments icon and label. A tap shares a web page through
 * WechatShare with isTimeLine set to true, then passes that WechatShare to an optional callback.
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
 * description : 微信朋友圈分享
 */
class ShareWeChatFriendsTextView : BaseShareTextView {
    // 微信接口
    private val wechatShare by lazy { WechatShare() }

    /**
     * The inflation constructors only pass through to the base class, so such views get no icon,
     * text or click handler.
     */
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
        configTextViewImage(top = R.mipmap.share_moment)

        setText(R.string.wechat_time_line)
        onSingleClick {
            // 微信  瞬间数据
            if (shareBuilder != null) {
                // The flag is written on the caller's builder on every tap, so one builder can be
                // shared with ShareWeChatTextView, which sets it back to false.
                shareBuilder.isTimeLine = true
                wechatShare.shareWebPage(shareBuilder)
            }
            clickListener?.invoke(wechatShare)
        }
    }
}
