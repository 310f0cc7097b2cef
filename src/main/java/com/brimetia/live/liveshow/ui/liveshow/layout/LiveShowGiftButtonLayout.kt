/*
 * Shows or clears a looping WebP guide animation on the gift button, loaded from a downloaded
 * resource file. The last non-null animation key is remembered, so later calls can pass null and
 * reuse it.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import kotlinx.android.synthetic.main.layout_live_show_gift_button.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper

class LiveShowGiftButtonLayout : FrameLayout {
    private var webpGuideAnimationKey: String? = null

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
        appInflate(R.layout.layout_live_show_gift_button, true)
    }

    fun configGiftBtnWebpGuideAnimation(show: Boolean?, animationKey: String?) {
        if (show == true) {
            // A new key replaces the stored one; null keeps the earlier key.
            webpGuideAnimationKey = animationKey ?: webpGuideAnimationKey
            if (webpGuideAnimationKey != null) {
                val file = ResourceDownloader.resourceFile(webpGuideAnimationKey!!)
                // If the resource file is not available, the current controller is left unchanged
                // rather than cleared.
                if (file != null) {
                    giftBtnWebpGuideImageView.controller = WebpAnimationHelper.getWebpController("file://${file.path}", keepLoopCount = true, autoPlay = true)
                }
            } else {
                // With show true but no key ever given, there is nothing to play, so the view is
                // cleared.
                giftBtnWebpGuideImageView.controller = null
            }
        } else {
            // show false or null stops the animation but keeps the stored key for a later call.
            giftBtnWebpGuideImageView.controller = null
        }
    }
}
