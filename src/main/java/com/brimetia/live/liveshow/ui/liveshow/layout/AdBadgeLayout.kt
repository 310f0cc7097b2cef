/*
 * All three constructors inflate layout_ad_badge into this view, so the badge image exists before
 * configAdBadgeLayout is called. That method can be called again for each new badge. A null badge
 * hides the view, and a later non-null badge shows it again. BadgeWrapper fills the icon and wires
 * its click to the handler.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.wrapper.BadgeWrapper
import quavarix.android.framework.data.live.BadgeModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.BaseLayout

/**
 * The live room's ad badge: hidden without a badge, else its icon, whose click hands the badge's
 * url to the handler.
 */
class AdBadgeLayout : BaseLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_ad_badge, true)
    }

    /**
     * The handler is passed on to BadgeWrapper, which calls it with the badge's url when the icon
     * is clicked.
     */
    fun configAdBadgeLayout(badgeModel: BadgeModel?, handler: (String?) -> Unit) {
        if (badgeModel == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        BadgeWrapper(badgeModel, findViewById<AHImageView>(R.id.adBadgeImageView)).fillView(handler)
    }
}
