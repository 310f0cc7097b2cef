/*
 * A settings screen that refreshes its rows from local settings, a user-account request and an
 * on-disk cache size scan, then wires clicks to navigation, cache clearing, update checks and
 * logout. The refresh runs in onCreate and again on every resume. Network and cache work run
 * through RxJava, and each subscription is handed to addDisposable. Results are applied to views
 * on the main thread. The auto-play switch writes straight to LocalStoreSettings, while the
 * mini-live switch first checks a permission through MiniLiveShow, and onActivityResult re-checks
 * it to settle the switch and the stored flags.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.NewVersionAppDownloader
import com.brimetia.live.liveshow.sensorslog.SensorsSettingLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.account.activity.SettingPasswordActivity
import com.brimetia.live.liveshow.ui.help.HelpActivity
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.push.activity.NewPushSettingActivity
import com.brimetia.live.liveshow.ui.startup.helper.LogoutHelper
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.user.result.UserAccountResult
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.getNetworkState
import quavarix.android.framework.extension.getFileSize
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

/**
 * 配置设置页面
 */
    class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent for this screen, starts it from the given context, then
         * applies the base class's transition for that context.
         */
        fun starter(context: Context?) {
            val intent = Intent(context, SettingActivity::class.java)
            context?.startActivity(intent)

            BaseActivity.overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and bindClickEvent, since both look views up with
        // findViewById.
        setContentView(R.layout.activity_setting)
        initView()
        bindClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Re-running initView picks up changes made on screens opened from here. On first launch
        // it runs twice (onCreate, then onResume), so the account request and the size scan are
        // each issued twice.
        initView()
    }

    private fun initView() {

        //设置意见反馈
        findViewById<AppItemLayout>(R.id.feedBackLayout).valueText = "4.19.8"

        // A missing autoPlay value shows the switch unchecked.
        findViewById<AppItemSwitchLayout>(R.id.disableAutoPlayLayout).setChecked(LocalStoreSettings.autoPlay.get() ?: false)

        // A missing stored mini-live value defaults to checked, the opposite of the auto-play
        // default.
        findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).setChecked(LocalStoreSettings.lastMiniLiveSettingIsOpen.get() ?: true)

        fillPassportInfoView()

        getCacheSize()
    }

    /**
     * 填充账号安全信息
     *
     */
    private fun fillPassportInfoView() {
        // The result is cached in userAccountInfo, which logOut later reads for passwordNeedReset.
        val disposed = networkStore.userService.userAccount()
            .map(ResultDataHandler<UserAccountResult>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<UserAccountResult> {
                    LocalStoreSettings.userAccountInfo.set(it)
                    if (it.accountLimited) {
                        findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueText = getString(R.string.account_limited)
                        // The hex literal exceeds Int range, so Kotlin types it as Long; toInt
                        // keeps the low 32 bits as a negative Int with the same bit pattern.
                        findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueTextColor = 0xFFFFC746.toInt()
                        findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueImage = R.mipmap.red_exclamation
                    } else {
                        // When the account is not limited and phone is null, the row is left
                        // untouched, so it keeps whatever it showed before, including a warning
                        // set on an earlier resume.
                        if (it.phone != null) {
                            findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueText = LocalStoreSettings.localUser.get()?.name
                            findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueTextColor = 0xFFA9A9A9.toInt()
                            findViewById<AppItemLayout>(R.id.accountSecurityLayout).valueImage = null
                        }
                    }
                },
                Consumer<Throwable> {
                    // Failures go to the shared error handler with this screen's request context;
                    // the row is not changed.
                    ResultErrorHandler.handle(it, startRequestContext)
                }
            )
        addDisposable(disposed)
    }

    private fun cleanCache() {
        // clearCache is called on the click's thread; getCacheSize then re-scans and overwrites
        // the row.
        FileExtension.clearCache()
        getCacheSize()
    }

    private fun getCacheSize() {
        // Adds the sizes of three directories on the io scheduler, and any directory returned as
        // null counts as 0. For example, 10 MB of images, a null user-pic dir and 5 MB of video
        // give 15 MB, which formatFileSize turns into the row text.
        val disposed = Observable.fromCallable<Long> {
            val cacheFile = FileExtension.getImageCacheDir()
            val glideScalePicCacheSize = if (cacheFile != null) {
                getFileSize(cacheFile)
            } else {
                0L
            }

            val userPicFile = FileExtension.getUserPicDir()
            val childSize = if (userPicFile != null) {
                getFileSize(userPicFile)
            } else {
                0L
            }

            val videoFile = FileExtension.getVideoCacheDir()
            val videoSize = if (videoFile != null) {
                getFileSize(videoFile)
            } else {
                0L
            }
            glideScalePicCacheSize + childSize + videoSize
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            Consumer {
                findViewById<AppItemLayout>(R.id.cleanCacheLayout).valueText =
                    FileExtension.formatFileSize(it)
            }, Consumer<Throwable> {
                //计算缓存大小失败时忽略
            }
        )
        addDisposable(disposed)
    }

    /**
     * 检测版本更新
     */
    private fun checkNewVersion() {
        val disposed = networkStore.commonService.update()
            .map(ResultDataHandler<ConstantsResult>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ConstantsResult> {
                    // Only an explicit true goes to the downloader; a null androidUpdateVersion or
                    // a false flag shows the no-new-version toast.
                    if (it.androidUpdateVersion?.hasUpdateVersion == true) {
                        NewVersionAppDownloader().checkNewVersionAndShowDialog(it, this, false)
                    } else {
                        ToastUtils.showSuccess(this, R.string.no_new_version)
                    }
                }, Consumer<Throwable> {
                    ResultErrorHandler.handle(it, startRequestContext)
                }
            )
        addDisposable(disposed)
    }

    /**
     * 用户登出
     */
    private fun logOut() {
        val localUser = LocalStoreSettings.localUser.get()
        // The click is logged before any branch, with a null id when no local user is stored.
        ProfileLogAction.instance.logSettingLogoutClick(localUser?.userId())

        val localUserAccount = LocalStoreSettings.userAccountInfo.get()
        // A stored account that needs a password reset is sent to the password screen instead of
        // the logout dialog. With no stored account info, the flow falls through to the network
        // check.
        if (localUserAccount != null && localUserAccount.passwordNeedReset == true) {
            SettingPasswordActivity.starterForLogout(this)
        } else {
            // When offline, only an error toast is shown and the confirm dialog never opens.
            if (this.getNetworkState() == NetworkStateConstants.DISCONNECT) {
                ToastUtils.showError(this, R.string.please_check_your_network)
            } else {
                // The dialog is given the window's content root view as its anchor.
                LogoutHelper().showConfirmLogoutDialog(findViewById(android.R.id.content), this)
            }
        }

    }

    /**
     * bind click event to the widget on the page
     */
    private fun bindClickEvent() {

        findViewById<TitleBarLayout>(R.id.configSettingTitleBarLayout).setLeftOptionEvent {
            // The back action is logged before the activity finishes.
            BackLogAction.logBack()
            finish()
        }

        //账号安全
        findViewById<AppItemLayout>(R.id.accountSecurityLayout).onSingleClick {
            AccountSecurityActivity.starter(this)
        }

        //账户隐私
        findViewById<AppItemLayout>(R.id.settingPrivacyLayout).onSingleClick {
            PrivacyActivity.starter(this)
        }

        //消息通知
        findViewById<AppItemLayout>(R.id.settingNotificationLayout).onSingleClick {

            // The tips marker is hidden and the flag cleared once, so it stays hidden later; a
            // null flag is treated like false.
            if (LocalStoreSettings.newPushTipsGuide.get() == true) {
                findViewById<View>(R.id.settingNotificationTips).visibility = View.GONE
                LocalStoreSettings.newPushTipsGuide.set(false)
            }
            NewPushSettingActivity.starter(this)
        }

        //帮助中心
        findViewById<AppItemLayout>(R.id.helpLayout).onSingleClick {
            HelpActivity.starter(this)
        }

        //清理缓存
        findViewById<AppItemLayout>(R.id.cleanCacheLayout).onSingleClick {
            // The row shows the cleaning text until the asynchronous re-scan replaces it. The
            // success toast is shown right away, before that scan finishes.
            findViewById<AppItemLayout>(R.id.cleanCacheLayout).valueText = getString(R.string.cleaning)
            cleanCache()
            ToastUtils.showSuccess(R.string.clean_finished)
        }

        //意见反馈
        findViewById<AppItemLayout>(R.id.feedBackLayout).onSingleClick {
            // URLs come from the cached constants result; when nothing is cached, null is passed
            // to the router. The report and job-offer rows below work the same way.
            UrlRouter.openUrl(this, LocalStoreSettings.constantsResult.get()?.urlModel?.urlUserFeedBack)
        }

        //举报
        findViewById<AppItemLayout>(R.id.reportLayout).onSingleClick {
            UrlRouter.openUrl(this, LocalStoreSettings.constantsResult.get()?.urlModel?.urlReport)
        }

        //招聘
        findViewById<AppItemLayout>(R.id.recruitmentLayout).onSingleClick {
            UrlRouter.openUrl(this, LocalStoreSettings.constantsResult.get()?.urlModel?.urlJobOffers)
        }

        //检测版本
        findViewById<AppItemLayout>(R.id.checkVersionLayout).onSingleClick {
            checkNewVersion()
        }
        //退出登录
        findViewById<TextView>(R.id.logoutTextView).onSingleClick {
            logOut()
        }

        findViewById<AppItemSwitchLayout>(R.id.disableAutoPlayLayout).setOnCheckedChangeListener {
            // The new switch state is stored directly, with no extra check.
            LocalStoreSettings.autoPlay.set(it)
        }
        findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).setOnCheckedChangeListener {
            // Turning the mini window on needs the permission. Without it, a permission request is
            // started whose callback unchecks the switch, and no flags are saved. Turning it off
            // is saved straight away.
            if(it){
                if(MiniLiveShow.get().getPermission(this)){
                    miniLiveSettingChange(it)
                }else{
                    MiniLiveShow.get().getPermission(this, { findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).setChecked(false) }, true)
                }
            }else{
                miniLiveSettingChange(it)
            }

        }

    }

    fun miniLiveSettingChange(it:Boolean){
        // Both flags are written: miniLiveOpen, and lastMiniLiveSettingIsOpen, which initView
        // reads to restore the switch.
        LocalStoreSettings.miniLiveOpen.set(it)
        LocalStoreSettings.lastMiniLiveSettingIsOpen.set(it)
        SensorsSettingLog.miniWindowPermissionSwitch(it)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 200 the permission is checked again instead of relying on resultCode.
        // The switch and flags are set only when it is granted; otherwise the switch is unchecked
        // and the stored flags are left as they were.
        if (requestCode == 200) {
            if(MiniLiveShow.get().getPermission(this)){
                findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).setChecked(true)
                miniLiveSettingChange(true)
            }else{
                findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).setChecked(false)
            }
        }
    }
}
