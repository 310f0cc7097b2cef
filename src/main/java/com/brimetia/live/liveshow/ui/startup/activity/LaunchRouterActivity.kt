/*
 * Startup router screen: it records launch analytics, leaves at once when brought to the front,
 * and otherwise defers routing by a few milliseconds through the decor view. Routing picks one of
 * three paths: the account fragment when login or profile is incomplete, the lock password screen
 * when a lock password is stored, or the startup ad flow, whose callback opens MainActivity with
 * an optional deep link. startupOption shares activityResultWatcher, which is handed every
 * activity result here. The push status report is a network subscription kept in
 * compositeDisposable until onDestroy.
 */
package com.brimetia.live.liveshow.ui.startup.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.sensorslog.SensorsDeepLinkLog
import com.brimetia.live.liveshow.sensorslog.SensorsPushLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.notify.SystemPushSetting
import com.brimetia.live.liveshow.ui.startup.fragment.AccountFragment
import com.brimetia.live.liveshow.ui.startup.helper.StartupAdHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.abtest.AbTestManager
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.screenadapt.ScreenAdaptHelper
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setStatusBar

class LaunchRouterActivity : FragmentActivity() {
    companion object {
        /**
         * The clear-task and new-task flags together make this screen the root of a fresh task,
         * removing whatever activities the task held.
         */
        fun starter(context: Context) {
            val intent = Intent(context, LaunchRouterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val activityResultWatcher = ActivityResultWatcher()
    private val startupOption = StartupAdHelper()
    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the window is created with it.
        setTheme(R.style.AppStartLoadFinishTheme)
        super.onCreate(savedInstanceState)
        AppSensorsLog.clipboard(this)
        setContentView(R.layout.activity_launch_router)
        setStatusBar(true)
        LoggerSender.logFirstLaunch()
        AppSensorsLog.appInstallChannel()
        /*
         * Activity 被带到前台时（FLAG_ACTIVITY_BROUGHT_TO_FRONT）直接结束，不再重新路由
         */
        val intent = intent
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // startupOption receives the watcher before routing, so results forwarded in
        // onActivityResult can reach it.
        startupOption.onCreate(activityResultWatcher)
        route()
        //sensor追踪推送开关状态
        sensorPushStatusSwitchLog()
    }

    /**
     *  sensor 追踪开关状态变化
     *  如果 local 中未保存 状态
     *  则为：第一次进入app，保存 local 推送开关状态
     *  如果 local 中保存 状态
     *  则为：直接比较，状态不同时，修改 local，上报 sensor 此时的推送开关状态
     */
    private fun sensorPushStatusSwitchLog() {
        // The status is kept as a label string, so the stored value and the current state are
        // compared as text.
        val isPush = if (SystemPushSetting.checkSystemPushStatus(this)) { "开启" } else { "关闭" }
        if (LocalStoreSettings.pushStatus.get() == "") {
            LocalStoreSettings.pushStatus.set(isPush)
        } else {
            if (LocalStoreSettings.pushStatus.get() != isPush) {
                LocalStoreSettings.pushStatus.set(isPush)
                SensorsPushLog.pushStatusSwitch(GUID.get(), isPush)
            }
        }
        //上报后台推送开关状态
        val disposable = NetworkStore()
                .pushService
                .pushStatus(SystemPushSetting.checkSystemPushStatus(this))
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {}, Consumer { ResultErrorHandler.handle(it) })
        // Each launch sends the current system push state to the server, whether or not it
        // changed; the subscription is kept so onDestroy can dispose it.
        compositeDisposable.add(disposable)
    }

    private fun route() {
        if (isFinishing) {
            return
        }
        // Routing runs 5 ms later from the decor view's queue, so isFinishing is checked again
        // inside because the activity may have finished in between.
        window.decorView.postDelayed({
            if (isFinishing) {
                return@postDelayed
            }
            setUserInfo()
            if (isLoginAndProfileComplete()) {
                // A null or empty lock password goes straight to the ad flow; any stored password
                // opens the lock screen first.
                val password = LocalStoreSettings.lockPassword.get()
                if (password.isNullOrEmpty()) {
                    showStartupAd()
                } else {
                    CheckLockPasswordActivity.starter(this)
                }
            } else {
                initForAccount()
            }
        }, 5)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a push status request still in flight.
        compositeDisposable.dispose()
    }

    private fun setUserInfo() {
        //设置ABTest
        AbTestManager.configAbTestCodeMap(LocalStoreSettings.abTestModelResult.get())
        val user = LocalStoreSettings.localUser.get()
        // Crash reporting user info is set only when a user is stored and the application helper
        // is initialized; initGrpc below runs in every case.
        if (user != null && AlohaLiveShow.checkApplicationHelperIsInitialized()) {
            AlohaLiveShow.applicationHelper.setCrashlyticesUserInfo(user)
        }
        AlohaLiveShow.applicationHelper.initGrpc()
    }


    private fun initForAccount() {
        // The container is made visible before the AccountFragment is added to it.
        val launchFragmentContainer: FrameLayout = findViewById<View>(R.id.launchFragmentContainer) as FrameLayout
        launchFragmentContainer.visibility = View.VISIBLE
        // commitAllowingStateLoss lets the delayed routing commit even if instance state has
        // already been saved.
        supportFragmentManager.beginTransaction()
                .add(R.id.launchFragmentContainer, AccountFragment.newInstance())
                .commitAllowingStateLoss()
    }

    /**
     * True only when a stored user and a user ticket both exist and the user's profileIncomplete
     * flag is false.
     */
    private fun isLoginAndProfileComplete(): Boolean {
        if (LocalStoreSettings.localUser.get() == null) {
            return false
        }

        if (LocalStoreSettings.userTicket.get() == null) {
            return false
        }

        // The user is read again so the null check can smart-cast the local value.
        val user = LocalStoreSettings.localUser.get()
        return if (user == null) {
            false
        } else !user.profileIncomplete
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the watcher first, so startupOption sees it whatever the request
        // code.
        activityResultWatcher.dispatchActivityResult(requestCode, resultCode, data)

        // Request code 10 with RESULT_OK re-enters the ad flow, this time with the fragment
        // animation.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            showStartupAd(showFragmentAnimator = true)
        }
    }

    private fun showStartupAd(showFragmentAnimator: Boolean = false) {
        startupOption.tryStartup(this, false, showFragmentAnimator, {
            //sensor分享链接打开log
            val uri = if (intent.action == Intent.ACTION_VIEW && intent.data?.host == "share.example") {
                val uri = intent.data?.getQueryParameter("url")?.let { Uri.parse(it) }
                uri?.let { sensorShareLinkOpenLog(it) }
                uri
            } else {
                intent.data
            }
            MainActivity.starter(this, uri)
        })
    }

    /**
     * sensor分享链接打开log
     */
    private fun sensorShareLinkOpenLog(uri: Uri) {
        val intent = intent
        // Missing query parameters become empty strings, so the log call always gets non-null
        // values.
        if (intent.action == Intent.ACTION_VIEW && intent.data?.host == "share.example") {
            val shareClickUuid = intent.data?.getQueryParameter("click_uuid")?:""//分享点击uuid
            val shareUserId = intent.data?.getQueryParameter("share_userid")?:""//分享出去的userid
            val urlKey = intent.data?.getQueryParameter("url_key")?:""//分享链接的原始值
            // The type comes from the target Uri's host: a target with host "live" logs as 直播间,
            // and any other host, null included, logs as 网页.
            val uriType = when {
                uri.host == "user" -> "个人主页" //跳转的链接类型 为 个人主页
                uri.host == "live" -> "直播间" //跳转的链接类型 为 直播间
                uri.host == "post" -> "Post" //跳转的链接类型 为 post
                else -> "网页" //跳转的链接类型 为 普通网页
            }
            SensorsDeepLinkLog.shareLinkOpen(
                shareClickUuid,
                shareUserId,
                uriType,
                urlKey,
                "客户端"
            )
        }
    }
    /**
     * get the logo image from res drawable
     * and adapt its size to the screen
     */
    private fun cancelAdaptLogoImage() {
        // With no drawable, nothing is changed.
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher_icon)
        if (drawable != null) {
            // Width, height and bottom margin are scaled from the drawable's intrinsic pixel size
            // and the dimension resource by ScreenAdaptHelper.scaleToDevice.
            val width = ScreenAdaptHelper.scaleToDevice(this, drawable.intrinsicWidth)
            val height = ScreenAdaptHelper.scaleToDevice(this, drawable.intrinsicHeight)

            val invertImageView: ImageView = findViewById<View>(R.id.launchLogoImageView) as ImageView
            val layoutParams = invertImageView.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.width = width
            layoutParams?.height = height
            layoutParams?.bottomMargin = ScreenAdaptHelper.scaleToDevice(this, resources.getDimensionPixelSize(R.dimen.ic_launcher_icon_bottom_margin))
            findViewById<View>(R.id.launchLogoImageView).layoutParams = layoutParams
        }
    }


}
