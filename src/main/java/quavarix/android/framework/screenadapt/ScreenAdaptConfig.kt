/*
 * Holds the process-wide settings and baseline metrics that ScreenAdaptHelper reads to rescale
 * activity densities. init takes the design size from manifest meta-data, measures the screen
 * width and content height, and records the system density values. It then registers a
 * configuration listener that refreshes scaledDensity and the screen size, registers the activity
 * lifecycle callbacks, and looks up the reflective mTmpMetrics field when the resources class is
 * MiuiResources or XResources. The shared instance is created lazily under synchronization.
 */
package quavarix.android.framework.screenadapt

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import java.lang.reflect.Field
import kotlin.concurrent.thread
import quavarix.android.framework.extension.getStatusBarHeight

class ScreenAdaptConfig {

  lateinit var mApplication: Application

  var density: Float = -1f
    private set
  var densityDpi: Int = -1
    private set
  var scaledDensity: Float = -1f

  var screenWidth: Int = 0
    private set
  var contentHeight: Int = 0
    private set
  var adaptByWidth: Boolean = true
    private set
  var fixedFontScale: Boolean = false
    private set

  /**
   * Read from the "design_width_in_dp" meta-data key; stays 0 when that key is absent.
   */
  var designWidthInDp = 0

  var designHeightInDp = 0

  var usingMiuiResources: Boolean = false
    private set

  var tmpMetricsField: Field? = null
    private set

  fun init(
    application: Application,
    adaptByWidth: Boolean = true
  ) {
    // density stays -1 until init stores the system value, so a second call is logged and ignored.
    if (density != -1f) {
      Log.d("ScreenAdaptConfig", "ScreenAdaptConfig can only be called once")
      return
    }
    this.mApplication = application
    this.adaptByWidth = adaptByWidth
    readDesignSizeFromMetaData(application)
    measureScreenSize(application)

    val systemDm = Resources.getSystem().displayMetrics
    density = systemDm.density
    densityDpi = systemDm.densityDpi
    scaledDensity = systemDm.scaledDensity

    //监听字体大小修改
    application.registerComponentCallbacks(object : ComponentCallbacks {
      override fun onConfigurationChanged(newConfig: Configuration?) {
        if (newConfig != null) {
          // Only a positive fontScale re-reads the system scaledDensity; the screen size is
          // re-measured on every non-null change.
          if (newConfig.fontScale > 0) {
            scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
          }
          measureScreenSize(application)
        }
      }

      override fun onLowMemory() {
      }
    })


    application.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksImpl())
    setupTmpMetricsField(application)
  }

  private fun readDesignSizeFromMetaData(context: Context) {
    // The meta-data read runs on a worker thread, but join() blocks until it ends, so the design
    // sizes are set before init measures and registers anything.
    thread {
      try {
        val appInfo = context.packageManager
          .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = appInfo?.metaData
        if (bundle != null) {
          if (bundle.containsKey("design_width_in_dp")) {
            designWidthInDp = bundle.getInt("design_width_in_dp")
          }
          if (bundle.containsKey("design_height_in_dp")) {
            designHeightInDp = bundle.getInt("design_height_in_dp")
          }
        }
      } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
      }
    }.join()
  }

  private fun setupTmpMetricsField(application: Application) {
    if (application.resources.javaClass.simpleName == "MiuiResources" || application.resources.javaClass.simpleName == "XResources") {
      usingMiuiResources = true
      try {
        tmpMetricsField = Resources::class.java.getDeclaredField("mTmpMetrics")
        tmpMetricsField?.isAccessible = true
      } catch (e: Exception) {
        tmpMetricsField = null
        e.printStackTrace()
      }
    }
  }

  private fun measureScreenSize(context: Context) {
    val wh = ScreenAdaptHelper.getScreenSize(context)
    this.screenWidth = wh[0]
    // Screen height minus the status bar height; this is the dimension used when adapting by
    // height.
    this.contentHeight = wh[1] - context.getStatusBarHeight()
  }

  companion object {
    val instance: ScreenAdaptConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      ScreenAdaptConfig()
    }
  }
}
