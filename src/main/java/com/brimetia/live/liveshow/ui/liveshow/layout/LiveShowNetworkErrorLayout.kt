/*
 * Custom view that inflates the live-show network error layout into itself when constructed; every
 * constructor goes through initView, so views built from code and from XML get the same content.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.BaseLayout

class LiveShowNetworkErrorLayout : BaseLayout {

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
     * Passing true attaches the inflated layout as children of this view.
     */
    fun initView() {
        appInflate(R.layout.layout_network_erroe_live_show, true)
    }

}
