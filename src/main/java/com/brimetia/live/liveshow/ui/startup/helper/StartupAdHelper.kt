/*
 * Decides at launch, or on return from the background, whether to open the startup ad activity,
 * and runs a callback once the startup step is over. tryStartup stores the callback, then either
 * starts AlohaStartupActivity or invokes the callback at once. onActivityResult invokes the stored
 * callback when a result arrives with startActivityRequestCode. onCreate registers this helper as
 * an observer of the given ActivityResultWatcher and should be called before tryStartup.
 */
package com.brimetia.live.liveshow.ui.startup.helper

import android.app.Activity
import android.content.Intent
import com.brimetia.live.liveshow.recevier.HomeWatcherReceiver
import com.brimetia.live.liveshow.ui.startup.activity.AlohaStartupActivity
import quavarix.android.framework.ActivityResultObserver
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.storage.LocalStoreSettings

class StartupAdHelper : ActivityResultObserver {

    companion object {
        const val startActivityRequestCode = 0x01
    }

    /**
     * Holds only the latest callback; each tryStartup call replaces it.
     */
    private var startResult: (() -> Unit?)? = null

    fun onCreate(activityResultWatcher: ActivityResultWatcher) {
        activityResultWatcher.addObserver(this)
    }

    fun tryStartup(activity: Activity, backFromTheBackground: Boolean, showFragmentAnimator: Boolean, startResult: () -> Unit?) {
        this@StartupAdHelper.startResult = startResult
        if (canOpenStartupView(backFromTheBackground)) {
            AlohaStartupActivity.starter(activity, backFromTheBackground, showFragmentAnimator)
        } else {
            startResult()
        }
    }

    /**
     * 检查是否能打开映射页的条件
     */
    private fun canOpenStartupView(backFromTheBackground: Boolean): Boolean {
        // checkAndPlusIntervalTimeCounter is evaluated first on every check. Because it advances
        // persisted counters, the counters move even when the 15-second interval test then fails.
        var checkStartupCanShow = StartupMediaHelper.checkAndPlusIntervalTimeCounter() && showStartupAdIntervalIsBig()
        if (backFromTheBackground) {
            // Returning from the background adds a third condition taken from HomeWatcherReceiver.
            checkStartupCanShow = checkStartupCanShow && HomeWatcherReceiver.stayInBackgroundShowAdConditionIsMeet()
        }
        return checkStartupCanShow
    }

    /**
     * 距上次展示是否已超过时间阀值
     */
    private fun showStartupAdIntervalIsBig(): Boolean {
        //时间阀值，超过15秒就弹出广告
        val time = System.currentTimeMillis()
        // With no stored time the difference is the full current epoch time, so the very first
        // check passes this test.
        val lastTime = LocalStoreSettings.startupAdLastShowTime.get() ?: 0L
        return (time - lastTime) >= 15000
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are ignored and leave the callback pending.
        if (requestCode == StartupAdHelper.startActivityRequestCode) {
            startResult?.invoke()
        }
    }
}
