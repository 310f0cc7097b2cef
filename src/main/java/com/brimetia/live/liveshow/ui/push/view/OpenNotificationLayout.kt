/*
 * A custom RelativeLayout that inflates a notification prompt, swallows taps on it, and plays an
 * animated webp on request. startWebp and stopWebp share the isAnimating flag. A start while the
 * animation is already running is ignored, and a stop clears the image controller and resets the
 * flag, so the next start loads it again.
 */
package com.brimetia.live.liveshow.ui.push.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.brimetia.live.liveshow.R

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper
import quavarix.android.framework.view.AHImageView

class OpenNotificationLayout : RelativeLayout {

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
        // Every constructor calls this, so the layout is inflated however the view is created.
        appInflate(R.layout.layout_open_notification, true)
        // swallow clicks on the layout
        findViewById<RelativeLayout>(R.id.openNotificationLayout).onSingleClick { }
    }

    /**
     * Starts the animated webp, unless it is already running.
     */
    fun startWebp() {
        // This guard keeps repeated calls from replacing a controller that is already running.
        if (isAnimating == true) {
            return
        }

        isAnimating = true

        val uri = WebpAnimationHelper.getResourceUri(context, R.mipmap.ic_open_notification)
        findViewById<AHImageView>(R.id.openNotificationImage).controller =
                WebpAnimationHelper.getWebpController(uri, false, true)
    }

    /**
     * Stops the animated webp by clearing the image controller.
     */
    fun stopWebp() {
        findViewById<AHImageView>(R.id.openNotificationImage).controller = null
        isAnimating = false
    }

    private var isAnimating = false
}
