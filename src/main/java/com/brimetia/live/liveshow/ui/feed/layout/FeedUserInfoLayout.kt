/*
 * Shows a post's author from FeedModel.user in an inflated row. The two setters only store values,
 * and setFeedUserInfo reads them when it runs. Changing either one later takes another
 * setFeedUserInfo call to show.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.view.widget.VipImageView
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.view.AHImageView

/**
 * The author row of a post in a list: avatar, name, VIP badge and, for an author the user has not
 * aloha'd yet, the aloha button. Set the flag and the sensor context before setFeedUserInfo.
 */
class FeedUserInfoLayout : RelativeLayout {

    /**
     * On by default, so the aloha button can show unless a caller turns it off.
     */
    private var displayAlohaBtn = true
    private var sensorContext: FeedSensorContext? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        appInflate(R.layout.layout_feed_user_info, true)
    }

    fun setDisplayAlohaBtn(displayAlohaBtn: Boolean) {
        this.displayAlohaBtn = displayAlohaBtn
    }

    fun setSensorContext(sensorContext: FeedSensorContext?) {
        this.sensorContext = sensorContext
    }

    fun setFeedUserInfo(model: FeedModel) {
        val user = model.user
        findViewById<AHImageView>(R.id.userPhotoAHImageView).appLoad(user.avatarImage, R.mipmap.default_avatar)
        findViewById<TextView>(R.id.feedUserNameTextView).text = user.name
        // A null vip counts as not VIP; the badge gets the stored position value, which is null
        // when no context was set.
        findViewById<VipImageView>(R.id.feedUserVipImageView).configUserVipIcon(user.vip == true, user.annualVip,
                sensorContext?.position?.value, VipImageView.VipIconPositionRef.Other)
        // Shown only when the flag is on and the post is marked as un-aloha'd; otherwise it is
        // removed from the layout.
        findViewById<View>(R.id.feedAlohaButton).visibility = if (displayAlohaBtn && model.isUnAlohaFeed) View.VISIBLE else View.GONE
    }
}
