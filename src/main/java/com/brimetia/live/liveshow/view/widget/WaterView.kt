package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import quavarix.android.framework.view.SuperWaterView

/**
 * The match screen's searching ripple: the framework's SuperWaterView under the name the match
 * screen and its layout use.
 */
class WaterView : SuperWaterView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
