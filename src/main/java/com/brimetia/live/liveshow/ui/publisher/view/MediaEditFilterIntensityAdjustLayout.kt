package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet

/**
 * The filter intensity slider inside the filter list; the list shows and hides it in place, so
 * its buttons don't slide it away.
 */
class MediaEditFilterIntensityAdjustLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MediaEditSingleSeekBarLayout(context, attrs, defStyleAttr) {

    override fun closeLayout() {}
}
