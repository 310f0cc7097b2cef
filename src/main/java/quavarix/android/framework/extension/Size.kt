/*
 * Caches the status bar height and screen dimensions in a singleton that init fills from a
 * Context. It then derives short and long sides, aspect ratio and dp conversion from those values.
 * getShortSide and getLongSide query the display again when their cached dimension is still zero,
 * so they still work if init was never called.
 */
package quavarix.android.framework.extension

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object Size {
    @JvmField val instance: Size = this

    /**
     * The getter is renamed on the JVM so that it does not clash with the explicit
     * getStatusBarHeight method below.
     */
    var statusBarHeight = 0
        @JvmName("statusBarHeightValue") get
        private set

    private var screenWidth =0
    private var screenHeight =0

    fun getStatusBarHeight():Int {
        return statusBarHeight
    }
    fun setStatusBarHeight(height:Int) {
        statusBarHeight = height
    }

    fun getScreenWidth():Int{
        return screenWidth
    }
    fun getScreenHeight():Int{
        return screenHeight
    }

    val displayHeight: Int get() = screenHeight

    private fun initStatusBarHeight(context: Context) {
        statusBarHeight = context.getStatusBarHeight()
    }

    private fun initScreenSize(context: Context) {
        // getRealSize never returns null, so this always writes; without a WindowManager both
        // sizes become 0.
        getRealSize(context)?.let {
            screenWidth = it.x
            screenHeight = it.y
        }
    }

    fun init(context: Context?) {
        context?.let {
            initStatusBarHeight(it)
        }

        context?.let {
            initScreenSize(it)
        }
    }

    private fun getRealSize(context: Context?): Point? {
        // Without a display, the returned Point stays at (0, 0).
        val wm: WindowManager ? = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val size = Point()
        wm?.defaultDisplay?.getSize(size)
        return size
    }

    fun getShortSide(context: Context?):Int {
        if ( screenWidth == 0 ) {
            val screenSize = getRealSize(context)
            screenWidth = screenSize?.x ?: 1
        }
        return minOf(screenWidth, screenHeight)
    }
    fun getLongSide(context: Context?):Int {
        if ( screenHeight == 0 ) {
            val screenSize = getRealSize(context)
            screenHeight = screenSize?.y ?: 1
        }
        return maxOf(screenWidth,screenHeight)

    }
    private fun getAspectRatio(context: Context?): Float {
        // Example: a 1080 x 2340 screen gives 2340 / 1080 ≈ 2.17.
        return getLongSide(context) / (getShortSide(context) * 1.0f)
    }

    fun isLongScreen(context: Context?):Boolean {
        // A ratio of 2.0 or more counts as long, so 2.17 returns true.
        return getAspectRatio(context) >= 2.0f
    }

    fun dpToPx(dip: Int, context: Context?): Int {
        // Returns 0 when the context is null.
        return context?.dipToPx(dip) ?: 0
    }


}
