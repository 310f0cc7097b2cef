/*
 * Rescales the DisplayMetrics of an activity and of the application so that the design size in dp
 * spans the measured screen width, or the content height when adapting by height. adapt picks the
 * dimension, adaptActivity computes or reuses cached targets, and applyDensity writes them into
 * the mTmpMetrics objects when reflection found them, otherwise into displayMetrics.
 * ScreenAdaptConfig.init must run first, because mApplication is read here.
 */
package quavarix.android.framework.screenadapt

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.concurrent.ConcurrentHashMap

object ScreenAdaptHelper {

  private val infoCache = ConcurrentHashMap<String, DisplayMetricsInfo>()

  fun adapt(activity: Activity) {
    if (ScreenAdaptConfig.instance.adaptByWidth) {
      adaptActivity(
        activity, ScreenAdaptConfig.instance.designWidthInDp,
        true
      )
    } else {
      adaptActivity(
        activity, ScreenAdaptConfig.instance.designHeightInDp,
        false
      )
    }
  }

  private fun adaptActivity(
    activity: Activity,
    designSize: Int,
    designSizeIsDesignWidth: Boolean
  ) {
    val metricsInfo = ScreenAdaptConfig.instance

    val targetDensity: Float
    val targetScaledDensity: Float
    val targetDensityDpi: Int

    // The key holds the design size, the mode, densityDpi, scaledDensity and the measured
    // dimension, so a change in font scale or screen size creates a new entry.
    val key =
      "$designSize|$designSizeIsDesignWidth|${metricsInfo.densityDpi}|${metricsInfo.scaledDensity}|${if (designSizeIsDesignWidth) metricsInfo.screenWidth else metricsInfo.contentHeight}"
    val cachedInfo = infoCache[key]
    if (cachedInfo == null) {
      // For example, a screen 1080 px wide with a design width of 360 gives density 3.0 and
      // densityDpi 480. If the system scaledDensity is 3.3 over a density of 3.0, the scale is
      // 1.1, so scaledDensity becomes 3.3.
      targetDensity =
        (if (designSizeIsDesignWidth) metricsInfo.screenWidth else metricsInfo.contentHeight) * 1f / designSize
      val scale =
        if (metricsInfo.fixedFontScale) {
          1f
        } else {
          // Keeps the user's font-size ratio to the system density unless fixedFontScale is set.
          metricsInfo.scaledDensity / metricsInfo.density
        }
      targetScaledDensity = targetDensity * scale
      targetDensityDpi = (160 * targetDensity).toInt()
      infoCache[key] = DisplayMetricsInfo(targetDensity, targetDensityDpi, targetScaledDensity)
    } else {
      targetDensity = cachedInfo.density
      targetDensityDpi = cachedInfo.densityDpi
      targetScaledDensity = cachedInfo.scaledDensity
    }
    applyDensity(activity, targetDensity, targetDensityDpi, targetScaledDensity)
  }

  private fun applyDensity(
    activity: Activity,
    targetDensity: Float,
    targetDensityDpi: Int,
    targetScaledDensity: Float
  ) {
    val tmpMetrics = getTmpMetrics(activity.resources)
    val appResources = ScreenAdaptConfig.instance.mApplication.resources
    val appTmpMetrics = getTmpMetrics(appResources)

    if (tmpMetrics != null) {
      setMetrics(tmpMetrics, targetDensity, targetDensityDpi, targetScaledDensity)
    } else {
      setMetrics(
        activity.resources.displayMetrics,
        targetDensity,
        targetDensityDpi,
        targetScaledDensity
      )
    }

    // The application resources get the same values as the activity's, so both report one density.
    if (appTmpMetrics != null) {
      setMetrics(appTmpMetrics, targetDensity, targetDensityDpi, targetScaledDensity)
    } else {
      setMetrics(
        ScreenAdaptConfig.instance.mApplication.resources.displayMetrics,
        targetDensity,
        targetDensityDpi,
        targetScaledDensity
      )
    }
  }

  private fun setMetrics(
    metrics: DisplayMetrics,
    targetDensity: Float,
    targetDensityDpi: Int,
    targetScaledDensity: Float
  ) {
    metrics.density = targetDensity
    metrics.densityDpi = targetDensityDpi
    metrics.scaledDensity = targetScaledDensity
  }

  private fun getTmpMetrics(resources: Resources): DisplayMetrics? {
    val isMiui = ScreenAdaptConfig.instance.usingMiuiResources
    val tmpMetricsField = ScreenAdaptConfig.instance.tmpMetricsField
    var tmpMetrics: DisplayMetrics? = null
    // Returns null, so the caller falls back to displayMetrics, unless the MiuiResources or
    // XResources field was found and holds a DisplayMetrics. Read errors are swallowed.
    if (isMiui && tmpMetricsField != null) {
      try {
        tmpMetrics = tmpMetricsField[resources] as? DisplayMetrics
      } catch (e: Exception) {
      }

    }
    return tmpMetrics
  }

  fun getScreenSize(context: Context): Array<Int> {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    val displayMetrics = DisplayMetrics()
    // Without a window service, the new DisplayMetrics keeps zero width and height.
    windowManager?.defaultDisplay?.getMetrics(displayMetrics)
    return arrayOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
  }

  fun scaleToDevice(context: Context, designSize: Int): Int {
    // Scales by the system density over this context's possibly adapted density; 100 with a system
    // density of 3.0 and an adapted density of 2.5 gives 120.
    return (designSize * Resources.getSystem().displayMetrics.density / context.resources.displayMetrics.density).toInt()
  }
}
