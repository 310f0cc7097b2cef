/*
 * Builds a share button with the Weibo icon and label. A tap shares a web page through WeiboShare,
 * then passes that WeiboShare to an optional callback. Unlike the WeChat views, it sets no flag on
 * the builder first.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.WeiboShare
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.extension.configTextViewImage
import quavarix.android.framework.extension.onSingleClick

/**
 * description : 微博分享
 */
class ShareWeiboTextView : BaseShareTextView {
    /**
     * Created lazily, so no WeiboShare exists until the first tap.
     */
    private val weiboShare by lazy { WeiboShare() }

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
        clickListener: ((WeiboShare) -> Unit)? = null
    ) : super(context, isLightModel) {
        setPadding(getThirdPartyPadding(), 0, getThirdPartyPadding(), 0)
        configTextViewImage(top = R.mipmap.share_weibo)

        setText(R.string.weibo)

        onSingleClick {
            if (shareBuilder != null) {
                weiboShare.shareWebPage(shareBuilder)
            }
            // Runs even when shareBuilder is null and no share was made.
            clickListener?.invoke(weiboShare)
        }
    }
}
