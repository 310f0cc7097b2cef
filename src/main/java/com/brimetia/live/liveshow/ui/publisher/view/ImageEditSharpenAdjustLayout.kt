package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet

/**
 * The image editor's sharpen slider panel.
 */
class ImageEditSharpenAdjustLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MediaEditSingleSeekBarLayout(context, attrs, defStyleAttr)
