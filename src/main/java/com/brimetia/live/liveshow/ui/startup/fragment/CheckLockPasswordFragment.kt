/*
 * Offers the account password as a fallback unlock, a message-code request for login or password
 * reset, and an account switch. Each network action goes through networkStore.userService, is
 * observed on the main thread, and hides the loading view whether it succeeds or fails. Errors go
 * to ResultErrorHandler with startRequestContext. Results reach the caller only through the
 * listener injected by newInstance, and every subscription is handed to addDisposable.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.ui.startup.helper.LogoutHelper
import com.brimetia.live.liveshow.util.StringUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.result.PhoneNumberResult
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.getNetworkState
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

class CheckLockPasswordFragment : BaseFragment() {

    /**
     * Lazy so that activity!! is first read on a click, after the fragment is attached; building
     * it at construction would throw.
     */
    private val loginInfoVerify by lazy {
        LoginInfoVerifier(activity!!)
    }

    private var listener: CheckLockPasswordListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_check_lock_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val errorCount = LocalStoreSettings.lockViewErrorCounter.get()
        // The back arrow is hidden only when the stored counter is exactly 0. A counter that was
        // never set (null) or any other value shows it: 0 hides it, while 3 or null shows it.
        this.view!!.findViewById<TitleBarLayout>(R.id.checkLockPasswordTitleBarLayout)
                .setLeftOptionImageVisible(errorCount == null || errorCount != 0)
        this.view!!.findViewById<TextView>(R.id.loginClockButton).paint.isFakeBoldText = true
        bindClickEvent()
    }

    private fun bindClickEvent() {
        view!!.findViewById<TitleBarLayout>(R.id.checkLockPasswordTitleBarLayout)
                .setLeftOptionEvent { listener?.backPress() }
        view!!.findViewById<TextView>(R.id.forgetPassword).onSingleClick {
            getMessageCode(true)
        }
        view!!.findViewById<TextView>(R.id.messageCodeLogin).onSingleClick {
            getMessageCode(false)
        }
        view!!.findViewById<TextView>(R.id.loginClockButton).onSingleClick {
            // The typed text goes through LoginInfoVerifier first; if that returns null,
            // checkPassword skips the request entirely.
            checkPassword(loginInfoVerify.checkPassword(
                    view!!.findViewById<EditText>(R.id.passwordClockEditText).text.toString()))
        }
        view!!.findViewById<TextView>(R.id.changeLoginAccount).onSingleClick {
            // Logging out needs the network, so a disconnected state stops here with a toast
            // instead of opening the confirm dialog.
            if (getNetworkState(context) == NetworkStateConstants.DISCONNECT) {
                ToastUtils.showError(context, R.string.please_check_your_network)
            } else {
                LogoutHelper().showConfirmLogoutDialog(
                        view!!.findViewById<ConstraintLayout>(R.id.checkLockPasswordContainer) as ViewGroup, activity!!)
            }
        }
    }


    private fun checkPassword(password: String?) {
        // A null password sends nothing and never shows the loading view.
        password?.let {
            showLoading()
            // The request carries StringUtil.md5 of the entered text rather than the text itself.
            val disposed = networkStore.userService.userUnlockByPassword(StringUtil.md5(it))
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideLoading()
                        // A successful unlock resets the stored error counter to 5. onViewCreated
                        // reads this same counter to decide whether the back arrow appears.
                        LocalStoreSettings.lockViewErrorCounter.set(5)
                        listener?.checkSuccess()
                    }, { throwable ->
                        hideLoading()
                        ResultErrorHandler.handle(throwable, startRequestContext)
                    })
            // Tracked by the base fragment rather than left as a dangling subscription.
            addDisposable(disposed)
        }
    }

    /**
     * One request serves two buttons: true comes from forgot password, false from message-code
     * login. The flag is echoed to messageCodeLogin along with the returned number so the caller
     * can continue the right flow.
     */
    private fun getMessageCode(setNewPassword: Boolean) {
        showLoading()
        val disposed = networkStore.userService.userUnlockByCode(setNewPassword)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: PhoneNumberResult ->
                    hideLoading()
                    listener?.messageCodeLogin(setNewPassword, result.number)
                }, { throwable ->
                    hideLoading()
                    ResultErrorHandler.handle(throwable, startRequestContext)
                })
        addDisposable(disposed)
    }


    companion object {
        fun newInstance(listener: CheckLockPasswordListener): CheckLockPasswordFragment {
            val fragment = CheckLockPasswordFragment()
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * The host implements this. backPress comes from the title bar, checkSuccess comes only after
     * the server accepts the password, and messageCodeLogin comes after a code request succeeds.
     */
    interface CheckLockPasswordListener {
        fun checkSuccess()

        fun messageCodeLogin(setNewPassword: Boolean, number: String?)

        fun backPress()
    }
}
