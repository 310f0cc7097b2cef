package com.brimetia.live.liveshow.ui.startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.startup.activity.CheckLockPasswordActivity
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import com.brimetia.live.liveshow.ui.startup.fragment.StartupTencentAdFragment
import com.brimetia.live.liveshow.ui.startup.model.SwitchToMatchPageThirtyMinutesEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.abtest.AbTestManager
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

class ActivityLifecycleWatcher : Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started and not yet stopped. A change from 0 to 1 means the app came to
     * the foreground, and a change from 1 to 0 means it left.
     */
    private var count = 0
    /**
     * Stays 0 until the app goes to the background with a lock password set, so an earlier
     * foreground check always counts as over 5 minutes.
     */
    private var enterBackTime = 0L

    override fun onActivityPaused(activity: Activity?) {
        Log.d("ActivityLifecycle", "onActivityPaused ${activity?.javaClass?.simpleName}")
    }

    override fun onActivityResumed(activity: Activity?) {
        Log.d("ActivityLifecycle", "onActivityResumed ${activity?.javaClass?.simpleName}")
    }

    override fun onActivityStarted(activity: Activity?) {
        Log.d("ActivityLifecycle", "onActivityStarted ${activity?.javaClass?.simpleName}  count:$count")
        // Runs only for the first started activity. count is raised after this block, so later
        // starts in the same foreground session skip it.
        if (count == 0) {
            StartupTencentAdFragment.launchTime = System.currentTimeMillis()
            GrpcConnectorService.appInTheForeground = true
            LoggerSender.instance.resetStartTime()
            BackLogAction.logBackFromBackground()

            if (activity != null) {
                AppSensorsLog.clipboard(activity)
            }
            if (activity is BaseLiveShowActivity) {
                LiveLogAction.instance.logBackFromBackground(activity.liveShowModel?.itemId)
            }
            Log.d("ActivityLifecycle", "ActivityLifecycleWatcher === FrontGround")
            AlohaLiveShow.applicationHelper.initGrpc()

            reportActive()
            getAbTest()
            returnFromBackgroundStrategy(activity)
        }
        count++
    }

    override fun onActivityDestroyed(activity: Activity?) {
        Log.d("ActivityLifecycle", "onActivityDestroyed ${activity?.javaClass?.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        Log.d("ActivityLifecycle", "onActivitySaveInstanceState ${activity?.javaClass?.simpleName}")
    }

    override fun onActivityStopped(activity: Activity?) {
        // Decremented before the check, so the last stopped activity sees 0.
        count--
        Log.d("ActivityLifecycle", "onActivityStopped ${activity?.javaClass?.simpleName} count:$count")

        if (count == 0) {
            StartupTencentAdFragment.launchTime = System.currentTimeMillis()
            GrpcConnectorService.appInTheForeground = false
            BackLogAction.logEnterBackground()
            LocalStore.muteVideoFeed = true
            BaseActivity.retreatToBackgroundTime = System.currentTimeMillis()
            (activity as? SensorsAppLifeCycleLogCallback)?.reportQuitAppSensorsLog()

            Log.d("ActivityLifecycle", "ActivityLifecycleWatcher === BackGround")

            // The background time is recorded only when a lock password exists; otherwise the
            // earlier value is kept.
            val lockPassword = LocalStoreSettings.getLockPassword().get()
            if (!TextUtils.isEmpty(lockPassword)) {
                enterBackTime = System.currentTimeMillis()
            }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Log.d("ActivityLifecycle", "onActivityCreated ${activity?.javaClass?.simpleName}")
    }

    private val networkStore = NetworkStore()
    private fun reportActive() {
        // A missing register time counts as 0, which makes the elapsed time large enough to
        // report.
        val lastDate = LocalStoreSettings.getUserRegisterTime().get() ?: 0L
        // Integer division gives whole hours, so more than 2 means at least 3 hours. For example,
        // 10,799,999 ms gives 2 and skips the report.
        if ((System.currentTimeMillis() - lastDate) / 3600000L > 2)
            networkStore.commonService
                    .activeReport()
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, { })
    }

    private fun getAbTest() {
        networkStore.commonService
                .getAbTest()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ AbTestManager.configAbTestCodeMap(it) },
                        { ResultErrorHandler.handle(it) })
    }

    /**
     * 从后台返回前台时的navigate策略
     */
    private fun returnFromBackgroundStrategy(activity: Activity?) {
        // Coming back to these screens must not open another lock screen on top of them.
        if (activity is LaunchRouterActivity || activity is CheckLockPasswordActivity) {
            return
        }

        // 5 * 60 * 1000 = 300,000 ms.
        var isTimeOver5Minute = System.currentTimeMillis() - enterBackTime > 5 * 60 * 1000
        val lockPassword = LocalStoreSettings.getLockPassword().get()
        if (!TextUtils.isEmpty(lockPassword) && isTimeOver5Minute) {
            // 超过5分钟跳转
            CheckLockPasswordActivity.starter(activity)
        } else {
            // Posted when no password is set or fewer than 5 minutes have passed.
            EventBus.getDefault().postSticky(SwitchToMatchPageThirtyMinutesEvent())
        }
    }
}
