/*
 * Shows a live activity badge: an icon, an info line and an optional pill-shaped sub label.
 * fillView compares each incoming field with the previously drawn model and only touches the views
 * whose values changed. It then stores the new model for the next comparison.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveActivityModel

import kotlinx.android.synthetic.main.layout_live_activity.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx

class ActivityLayout : FrameLayout {

    /**
     * The last model drawn. It stays unchanged when fillView receives null.
     */
    var activityModel: LiveActivityModel? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Attaches the inflated layout to this view, so the synthetic view references used in fillView
     * resolve.
     */
    fun initView() {
        appInflate(R.layout.layout_live_activity, true)
    }

    fun fillView(activityModel: LiveActivityModel?) {
        if (activityModel == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // On the first call the previous model is null, so the check passes and the size gets set.
        // Width and height keep the icon's aspect ratio at iconHeight dp, plus 20 dp each.
        if (this.activityModel?.iconImage?.width != activityModel.iconImage.width || this.activityModel?.iconImage?.height != activityModel.iconImage.height) {
            layoutParams.height = context.dpToPx(activityModel.iconHeight) + context.dpToPx(20)
            // Example: a 200×100 icon at iconHeight 30 gives 200/100*30 = 60 dp, so the width is
            // 60 dp plus 20 dp. The height is 30 dp plus 20 dp. toInt drops any fraction.
            layoutParams.width = context.dpToPx((activityModel.iconImage.width.toFloat() / activityModel.iconImage.height * activityModel.iconHeight).toInt()) + context.dpToPx(20)
        }
        // The image is reloaded on every call, not only when it changes.
        activityImageView.appLoad(activityModel.iconImage)
        if (this.activityModel?.text != activityModel.text) {
            infoTextView.text = activityModel.text
        }
        if (this.activityModel?.textColor != activityModel.textColor) {
            infoTextView.setTextColor(Color.parseColor(activityModel.textColor))
        }
        if (this.activityModel?.badgeColor != activityModel.badgeColor) {
            // A badge colour change also reapplies the text colour.
            infoTextView.setTextColor(Color.parseColor(activityModel.textColor))
            val color = Color.parseColor(activityModel.badgeColor)
            subTextView.setTextColor(color)
        }
        // INVISIBLE rather than GONE keeps the label's space when there is no badge.
        subTextView.visibility = if (activityModel.badge == null) View.INVISIBLE else View.VISIBLE
        if (this.activityModel?.badge != activityModel.badge) {
            subTextView.text = activityModel.badge
        }
        // The background is rebuilt when either badge colour changes, because the stroke uses
        // badgeColor. A corner radius of 1000 makes the shape a pill at any realistic height.
        if (this.activityModel?.badgeBgColor != activityModel.badgeBgColor || this.activityModel?.badgeColor != activityModel.badgeColor) {
            val bg = GradientDrawable()
            bg.cornerRadius = 1000f
            bg.setColor(Color.parseColor(activityModel.badgeBgColor))
            val color = Color.parseColor(activityModel.badgeColor)
            bg.setStroke(context.dpToPx(2), color)
            subTextView.background = bg
        }
        // Stored last, so every comparison above sees the previously drawn values.
        this.activityModel = activityModel
    }

}
