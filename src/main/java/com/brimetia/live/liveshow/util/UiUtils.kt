package com.brimetia.live.liveshow.util

import android.content.Context

/**
 * Size helpers for the Java views of the live-show module.
 */
object UiUtils {
    /**
     * Density-independent pixels as whole pixels, rounded.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
