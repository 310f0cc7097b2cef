/*
 * Runs the welcome screen that offers account creation and login, and drives a phone-state
 * permission flow before the user goes on. On view creation it clears the default store, starts a
 * remote prefetch, sizes the layout from the screen, and fetches constants and A/B test codes.
 * Stored flags pick either a privacy dialog chain or a direct permission request. Each grant path
 * ends in permissionSucceed, which sets the channel and may send marketing reports. Permission
 * results come back through onRequestPermissionsResult into one shared EasyPermissionsUtils.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.permission.PermissionsRequestListener
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.activity.CreateAccountActivity
import com.brimetia.live.liveshow.ui.login.activity.LoginActivity
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_account.*

import quavarix.android.framework.abtest.AbTestManager
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getChannel
import quavarix.android.framework.extension.getResourceBitmapOptions
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.actions.AccountLogAction
import quavarix.android.framework.network.AppInfoProvider
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.TencentMarketingRequest
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.storage.StoreManager
import quavarix.android.framework.util.isAppStore
import quavarix.android.framework.util.registerDevice

class AccountFragment : BaseFragment() {
    /**
     * One lazily created helper serves every dialog and request here, so results forwarded from
     * onRequestPermissionsResult reach the listener that asked for them.
     */
    private val easyPermissionsUtils: EasyPermissionsUtils by lazy {
        EasyPermissionsUtils()
    }
    /**
     * Stays true until the first onPause, which keeps the first onResume from opening the
     * phone-state dialog.
     */
    private var isFirst = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.activity_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every time the view is created, the default store is emptied before any request or
        // dialog below runs.
        StoreManager.defaultStore.clearAll()

        RemoteStorage.prefetch()
        //获取用户Android权限问题入口
        initPrivacyPermissionDialog()

        context?.let {
            // Height-to-width ratio. For example, a ratio of 2.0 gives 40dp of bottom padding and
            // a ratio of 1.5 gives 30dp.
            val screenHeight = it.screenHeight().toFloat() / it.screenWidth()
            val buttonPaddingBottom = if (screenHeight > 1.7777778f) 40 else 30
            operateLayout.setPadding(0, it.dpToPx(20), 0, it.dpToPx(buttonPaddingBottom))

            val options = getResourceBitmapOptions(R.mipmap.icon_login_bg, it)
            // Scales the image height to the full screen width and keeps its aspect ratio. For
            // example, a 750x600 image on a 1080-wide screen gives 600*1080/750 = 864. Multiplying
            // before dividing keeps integer truncation to the last step.
            iconImageView.layoutParams.height = options.outHeight * it.screenWidth() / options.outWidth
        }

        // The fetched constants are kept in LocalStoreSettings.constantsResult, and errors go to
        // the handler with no context.
        networkStore.commonService
            .constantsAndroid()
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                LocalStoreSettings.constantsResult.set(result)
            }, { throwable -> ResultErrorHandler.handle(throwable, null) })

        // This subscription is handed to addDisposable, and its errors are reported against
        // startRequestContext.
        networkStore.commonService.getAbTest()
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                AbTestManager.configAbTestCodeMap(result)
            }, { throwable ->
                ResultErrorHandler.handle(throwable, startRequestContext)
            })?.let(this::addDisposable)

        createAccountButton.paint.isFakeBoldText = true
        createAccountButton.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Welcome, "创建账号")
            AccountLogAction.logLandingRegisterClick()
            CreateAccountActivity.start(activity)
        }
        loginButton.paint.isFakeBoldText = true
        loginButton.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Welcome, "登录")
            AccountLogAction.logLandingLoginClick()
            LoginActivity.start(activity)
        }

        // Returning true consumes the long press, so nothing else handles it.
        appSlogan.setOnLongClickListener { true }
    }

    /**
     * 获取用户Android权限问题入口
     */
    private fun initPrivacyPermissionDialog() {
        activity?.let {
            // App-store builds use privacyPermissionDialogGuide and show the dialog without a
            // callback. Other builds use privacyPhoneStatePermissionGuide, and their dialog
            // callback resets GUID and reports.
            if (it.isAppStore()) {
                if (LocalStoreSettings.privacyPermissionDialogGuide.value == true) {
                    openPrivacyPermission(it)
                } else {
                    AlohaAlertDialogUtil.openPhoneStatePermissionDialog(this, it, easyPermissionsUtils)
                }
            } else {
                if (LocalStoreSettings.privacyPhoneStatePermissionGuide.value == true) {
                    requestPermission(it)
                } else {
                    AlohaAlertDialogUtil.openPhoneStatePermissionDialog(this, it, easyPermissionsUtils) {
                        GUID.reset()
                        permissionSucceed()
                    }
                }
            }
        }
    }

    /**
     * 在隐私政策之前弹弹框——是否同意使用手机状态数据
     */
    private fun openPrivacyPermission(activity: FragmentActivity) {
        // Agreeing requests permissions. Disagreeing opens a second dialog that finishes the
        // activity, requests permissions, or reopens this dialog, so the user can loop here until
        // they choose.
        AlohaAlertDialogUtil.openPrivacyPermissionDialog(activity, {
            requestPermission(activity)
        }, {
            AlohaAlertDialogUtil.openDisagreePrivacyPermissionDialog(activity, {
                activity.finish()
            }, {
                requestPermission(activity)
            }, {
                openPrivacyPermission(activity)
            })
        })
    }

    /**
     * 申请手机状态数据的权限
     */
    private fun requestPermission(activity: Activity) {
        // Clearing both flags sends any later initPrivacyPermissionDialog call to the dialog
        // branches instead of requesting again directly.
        LocalStoreSettings.privacyPermissionDialogGuide.value = false
        LocalStoreSettings.privacyPhoneStatePermissionGuide.value = false

        context?.registerDevice()
        val permissions = arrayOf(
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The same array is passed as both permission arguments.
        easyPermissionsUtils.requestPermissions(this, permissions, permissions, object : PermissionsRequestListener {
            override fun mustPermissionsGranted() {
                GUID.reset()
                permissionSucceed()
            }

            // Reports once without resetting GUID, then opens the dialog, whose callback resets
            // GUID and reports again.
            override fun cancelGrantCallBack() {
                permissionSucceed()
                AlohaAlertDialogUtil.openPhoneStatePermissionDialog(this@AccountFragment, activity, easyPermissionsUtils){
                    GUID.reset()
                    permissionSucceed()
                }
            }

        }, false)
    }

    /**
     * 获得Android权限问题，调用上报tencent接口
     */
    private fun permissionSucceed() {
        context?.let {
            AppInfoProvider.channel = it.getChannel()
            // Each request fires when GUID is still empty or its own status flag is true. For
            // example, with a non-empty GUID, marketing status false and client status true, only
            // the client request is sent.
            if (GUID.guid.isEmpty() || LocalStoreSettings.tencentMarketingStatus.value == true) {
                TencentMarketingRequest.tencentMarketingRequest()
            }

            if (GUID.guid.isEmpty() || LocalStoreSettings.tencentClientStatus.value == true) {
                TencentMarketingRequest.tencentClientRequest(it)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarding here is what triggers the PermissionsRequestListener callbacks set in
        // requestPermission.
        easyPermissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Every resume after the first pause reopens the phone-state dialog, with no callback.
        if (activity != null && !isFirst) {
            AlohaAlertDialogUtil.openPhoneStatePermissionDialog(this, activity!!, easyPermissionsUtils)
        }
    }

    override fun onPause() {
        super.onPause()
        isFirst = false
    }

    companion object {
        fun newInstance(): AccountFragment = AccountFragment()
    }
}
