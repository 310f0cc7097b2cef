/*
 * Shows the account security screen and fills its rows from the user account fetched from the
 * network service. Each onResume, and each sticky WXEntrySuccessEvent, calls getUserAccount, which
 * stores the result in LocalStoreSettings.userAccountInfo and then passes its fields to the check
 * methods. Each check method sets one row's texts and, for some rows, its click target. The
 * gesture password row instead reads LocalStoreSettings.lockPassword directly, and it gets its
 * click once in onCreate, as the logout row does.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import com.brimetia.aloapp.wxapi.event.WXEntrySuccessEvent
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.account.AccountSettingWrapperActivity
import com.brimetia.live.liveshow.ui.account.activity.BindPhoneActivity
import com.brimetia.live.liveshow.ui.account.activity.CheckPasswordActivity
import com.brimetia.live.liveshow.ui.account.activity.SettingPasswordActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_account_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.user.model.PassportModel
import quavarix.android.framework.data.user.result.UserAccountResult
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings

class AccountSecurityActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen from any Context, then applies the transition through
         * overridePendingTransition with that same context.
         */
        fun starter(context: Context) {
            val intent = Intent(context, AccountSecurityActivity::class.java)
            context.startActivity(intent)
            overridePendingTransition(context)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)
        bindClickEvent()
    }

    /**
     * Binds only the clicks that do not depend on the account response; the other rows are bound
     * in the check methods each time a response arrives.
     */
    private fun bindClickEvent() {
        accountSecurityTitleBarLayout.setLeftOptionEvent { onBackPressed() }

        onSingleClick(gesturePasswordLayout) {
            GesturePasswordActivity.starter(this)
        }
        onSingleClick(logoutAccountLayout) {
            // A click does nothing when the constants result, its url model or urlClose is null.
            LocalStoreSettings.constantsResult.get()?.urlModel?.urlClose?.let { url ->
                UrlRouter.openUrl(this@AccountSecurityActivity, url)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than only in onCreate rebuilds the rows from fresh data whenever
        // the user returns from a screen started here, such as the password or phone screens.
        getUserAccount()
        //设置密码页是从本页面跳转 ， 返回后需手势密码设置状态更新
        gesturePasswordLayout.valueText = if (LocalStoreSettings.lockPassword.get()
                        .isNullOrEmpty()
        ) getString(R.string.un_opened) else getString(R.string.turned_on)

    }

    private fun getUserAccount() {
        // ResultDataHandler turns the response into a UserAccountResult before observeOn, so the
        // row updates below run on the main thread, where views may be touched.
        val disposable = networkStore.userService.userAccount()
                .map(ResultDataHandler<UserAccountResult>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            LocalStoreSettings.userAccountInfo.set(it)

                            // passwordNeedReset drives two rows: while it is true, the password
                            // row leads to setting a password and the phone row's click only shows
                            // an error toast.
                            checkAccountLimited(it.accountLimited)
                            checkPasswordNeedReset(it.passwordNeedReset)
                            checkBindPhone(it.phone, it.passwordNeedReset)
                            checkZhiMaPassport(it.zhimaAuthPass)
                            checkWechatLogin(it.weixin)

                        },
                        {
                            // On failure no row is changed, so the screen keeps whatever the
                            // previous response or the layout set.
                            ResultErrorHandler.handle(it, startRequestContext)
                        })
        addDisposable(disposable)

    }


    private fun checkBindPhone(bindPhone: PassportModel?, needRestPassword: Boolean) {
        // When phone is null neither branch runs, and the account row keeps its previous texts and
        // click handler.
        bindPhone?.let {
            if (bindPhone.bind) {
                with(accountLayout) {
                    valueText = it.name
                    valueTextColor = 0xFFA9A9A9.toInt()
                    valueImage = null
                    onSingleClick(this) {
                        // needRestPassword is captured when this handler is made, so it reflects
                        // the response that bound it.
                        if (needRestPassword) {
                            ToastUtils.showError(this@AccountSecurityActivity, R.string.set_password_first)
                        } else {
                            CheckPasswordActivity.starter(this@AccountSecurityActivity)
                        }

                    }
                }

            } else {
                with(accountLayout) {
                    valueText = getString(R.string.not_bind_china_phone)
                    valueTextColor = 0xFFFFC746.toInt()
                    valueImage = R.mipmap.red_exclamation
                    onSingleClick(this) {
                        BindPhoneActivity.starter(this@AccountSecurityActivity)
                    }
                }
            }
        }
    }


    /**
     * One row switches between two flows by this flag; the value text is cleared in the false case
     * so that text left by an earlier true response does not stay.
     */
    private fun checkPasswordNeedReset(need: Boolean) {
        if (need) {
            changePasswordLayout.titleText = getString(R.string.setting_password)
            changePasswordLayout.valueText = getString(R.string.not_setting_password)
            onSingleClick(changePasswordLayout) {
                SettingPasswordActivity.starter(this@AccountSecurityActivity)
            }
        } else {
            changePasswordLayout.titleText = getString(R.string.change_password)
            changePasswordLayout.valueText = ""
            onSingleClick(changePasswordLayout) {
                AccountSettingWrapperActivity.starter(this@AccountSecurityActivity)
            }
        }
    }
    private  fun checkAccountLimited(limit: Boolean) {
        // The header is shown only while the account is limited.
        headerLayout.isVisible = limit
    }

    private fun checkZhiMaPassport(bind: Boolean) {
        if (bind) {
            zhimaLayout.valueText = getString(R.string.instagram_have_token)
            zhimaLayout.valueTextColor = 0xFFA9A9A9.toInt()
        } else {
            zhimaLayout.valueText = getString(R.string.zhima_not_certify)
            zhimaLayout.valueTextColor = 0xFFFFC746.toInt()
        }

        // Unlike the phone row, this click opens the same urlAccountZhima whether or not
        // zhimaAuthPass is set; only the text and color differ.
        onSingleClick(zhimaLayout) {
            LocalStoreSettings.constantsResult.get()?.urlModel?.urlAccountZhima?.let { url ->
                UrlRouter.openUrl(this@AccountSecurityActivity, url)
            }
        }

    }

    private fun checkWechatLogin(weChat: PassportModel?) {
        // A null weixin model and an unbound one show the same not_bind_phone text.
        if (weChat != null && weChat.bind) {
            wechatAccountLayout.valueText = weChat.name
        } else {
            wechatAccountLayout.valueText = getString(R.string.not_bind_phone)
        }
    }

    /**
     * Sticky delivery hands over an event posted before this subscriber registered; removing it at
     * once stops the same event from being delivered again, and the reload lets checkWechatLogin
     * see the current weixin state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: WXEntrySuccessEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        getUserAccount()
    }

}
