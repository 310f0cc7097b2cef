/*
 * Shows a badge image and passes its link to a caller-supplied handler on tap.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import android.view.View
import quavarix.android.framework.data.live.BadgeModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.AHImageView

class BadgeWrapper(private val badgeModel: BadgeModel?, private val badgeView: AHImageView?) {

    fun fillView(handler: (String?) -> Unit) {
        // With a null view every step is skipped, so the handler is never registered.
        badgeView?.visibility = View.VISIBLE
        badgeView?.appLoad(badgeModel?.iconImage)
        badgeView?.onSingleClick {
            handler(badgeModel?.url)
        }
    }
}
