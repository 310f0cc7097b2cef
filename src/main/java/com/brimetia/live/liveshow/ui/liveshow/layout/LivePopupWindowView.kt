/*
 * Inflates the poster and wires both clicks in init. The window that shows this view supplies its
 * close action afterwards through setCloseLivePopupWindowView.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.LivePopupWindowModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.BaseLayout

/**
 * The live poster: its image opens the poster's url, and both the image and the close button
 * close the window.
 */
class LivePopupWindowView(context: Context, private val model: LivePopupWindowModel) : BaseLayout(context) {

    /**
     * Null until the window supplies it; clicks before that close nothing, though the image still
     * opens its url.
     */
    private var closeLivePopupWindowView: (() -> Unit)? = null

    init {
        appInflate(R.layout.layout_live_popup_window, true)
        findViewById<AHImageView>(R.id.popupImageView).apply {
            appLoad(model.image)
            onSingleClick {
                // The window is closed before the url is opened.
                closeLivePopupWindowView?.invoke()
                UrlRouter.openUrl(context, model.url)
            }
        }
        findViewById<AHImageView>(R.id.closeImageView).onSingleClick {
            closeLivePopupWindowView?.invoke()
        }
    }

    fun setCloseLivePopupWindowView(close: () -> Unit) {
        closeLivePopupWindowView = close
    }
}
