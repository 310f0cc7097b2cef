/*
 * Applies the screen adaptation to each activity when it is created and again each time it is
 * started, skipping null activities. The other lifecycle callbacks do nothing.
 * ScreenAdaptConfig.init registers this class.
 */
package quavarix.android.framework.screenadapt

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleCallbacksImpl : Application.ActivityLifecycleCallbacks {
  override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    if (activity == null) return
    ScreenAdaptHelper.adapt(activity)
  }

  override fun onActivityStarted(activity: Activity?) {
    if (activity == null) return
    ScreenAdaptHelper.adapt(activity)
  }

  override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
  override fun onActivityPaused(activity: Activity?) {}
  override fun onActivityResumed(activity: Activity?) {}
  override fun onActivityStopped(activity: Activity?) {}
  override fun onActivityDestroyed(activity: Activity?) {}
}
