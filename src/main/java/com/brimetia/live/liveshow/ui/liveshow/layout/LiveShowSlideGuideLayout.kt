/*
 * Custom view that inflates the live-show slide guide layout into itself when constructed; each of
 * the three constructors calls initView, so views built from code and from XML end up with the
 * same children.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.BaseLayout

class LiveShowSlideGuideLayout : BaseLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_liveshow_slide_guide_layout, true)
    }

}
