/*
 * Inflates the detail screen's title bar and pads it below the status bar. configFeedUserInfo
 * binds the author and routes each tap to a FeedDetailTitleClickCallBackListener, and
 * setAlohaButtonVisible shows or hides the aloha button afterwards.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.view.AHImageView

/**
 * The post detail screen's title bar: back, the author's avatar and name, aloha, and share.
 */
class FeedDetailTitleLayout : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        appInflate(R.layout.layout_feed_detail_title, true)
        context.setViewPaddingStatusBar(this)
    }

    /**
     * A null model still wires every tap; the avatar is then given null along with the default
     * image, and the name is set to null.
     */
    fun configFeedUserInfo(listener: FeedDetailTitleClickCallBackListener, model: FeedModel?) {
        findViewById<View>(R.id.feedDetailBackImageView).onSingleClick { listener.returnCallBack() }
        findViewById<AHImageView>(R.id.feedDetailAvatarImageView).apply {
            appLoad(model?.user?.avatarImage, R.mipmap.default_avatar)
            onSingleClick { listener.clickAvatarCallBack() }
        }
        findViewById<TextView>(R.id.feedDetailUserNameTextView).apply {
            text = model?.user?.name
            onSingleClick { listener.clickUserNameCallBack() }
        }
        findViewById<View>(R.id.feedDetailAlohaButton).onSingleClick { listener.alohaCallBack() }
        findViewById<View>(R.id.feedDetailShareImageView).onSingleClick { listener.feedShareCallBack() }
    }

    fun setAlohaButtonVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the button takes no space when hidden.
        findViewById<View>(R.id.feedDetailAlohaButton).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
