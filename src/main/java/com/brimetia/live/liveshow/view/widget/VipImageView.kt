/*
 * Displays a VIP badge for a user: annual VIP takes the annual logo, plain VIP the regular one,
 * and neither hides the view. Clicking the badge logs the click and opens the VIP page URL from
 * stored settings, with a ref parameter naming where the badge sits.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsVipLog
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings

class VipImageView : androidx.appcompat.widget.AppCompatImageView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        contentDescription = null
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    fun configUserVipIcon(
        vip: Boolean,
        annualVip: Boolean,
        vipClickPosition: String?,
        ref: VipIconPositionRef
    ) {
        if (vip || annualVip) {
            setImageResource(
                if (annualVip) {
                    R.mipmap.annual_aplus_logo
                } else {
                    R.mipmap.aplus_logo
                }
            )
            visibility = View.VISIBLE
            onSingleClick {
                val vipPageUrl =
                    LocalStoreSettings.constantsResult.get()?.urlModel?.urlVipMe
                // Without a configured VIP page URL the click does nothing, not even the log call.
                if (vipPageUrl != null) {
                    SensorsVipLog.vipIconClick(vipClickPosition)
                    // Appends ref as a new query or after existing parameters, e.g. ref=feed is
                    // joined with & when the URL already has a ?.
                    val finalUrl = if (vipPageUrl.contains("?")) {
                        "${vipPageUrl}&ref=${ref.value}"
                    } else {
                        "${vipPageUrl}?ref=${ref.value}"
                    }
                    UrlRouter.openUrl(context, finalUrl)
                }
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Each value is the ref string sent to the VIP page.
     */
    enum class VipIconPositionRef(val value: String) {
        Profile("profile"), Setting("setting"), Feed("feed"), PostStream("postStream"), Other(
            "other"
        )
    }
}
