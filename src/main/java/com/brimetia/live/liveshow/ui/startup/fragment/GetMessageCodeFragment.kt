/*
 * Shows the screen where the user types a six-character SMS code for the phone number passed in
 * arguments. onViewCreated starts a resend countdown through VerificationCodeViewWrapper, lets the
 * resend label call userUnlockByCode, and watches the input field. Once six characters are typed,
 * the code either goes straight to the listener in set-new-password mode or is checked with
 * userUnlockByCodeVerify. Both requests hide the loading state on success or error, and they are
 * registered with the fragment as an ApiRequestDisposedWatcher. The wrapper is stopped in
 * onDestroy.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.view.wrapper.VerificationCodeViewWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.user.result.PhoneNumberResult
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

class GetMessageCodeFragment : BaseFragment() {

    /**
     * This is set in onViewCreated because the view exists only after onCreateView, and it is
     * built again each time the view is created.
     */
    private lateinit var codeWrapper: VerificationCodeViewWrapper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_get_message_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, setNewPassword is null: the resend click then sends nothing, and the
        // six-character branch takes the verify path, because null is not true.
        val setNewPassword = arguments?.getBoolean(SET_NEW_PASSWORD)
        val phoneNumber = arguments?.getString(PHONE_NUMBER)

        view.findViewById<TextView>(R.id.getMessageCodeTextView).text = getString(R.string.message_code_recent, phoneNumber)

        // Stops the wrapper from an earlier view before replacing it, so its countdown does not
        // keep running after the view is recreated.
        if (::codeWrapper.isInitialized) codeWrapper.stop()
        codeWrapper = VerificationCodeViewWrapper(view.findViewById(R.id.getMessageCode), R.string.resend_code, R.string.resend)
        codeWrapper.start()
        // The ARGB literal is a Long in Kotlin because it exceeds Int.MAX_VALUE, and toInt gives
        // the signed Int that setTextColor takes.
        view.findViewById<TextView>(R.id.getMessageCode).setTextColor(0xFFFF2626.toInt())

        view.findViewById<TitleBarLayout>(R.id.getMessageCodeTitleBarLayout).setLeftOptionEvent { listener?.backPress() }

        view.findViewById<TextView>(R.id.getMessageCode).onSingleClick {
            // The flag value itself is the argument to userUnlockByCode.
            setNewPassword?.let {
                showLoading()
                val observable: Observable<Result<PhoneNumberResult>> = networkStore.userService.userUnlockByCode(it)
                val watcher: ApiRequestDisposedWatcher = this
                // This callback always returns false after hiding loading, so every error also
                // goes to ResultErrorHandler.
                val errorCallback: (Throwable) -> Boolean = { _ ->
                    hideLoading()
                    false
                }
                // The mapping step turns the Result into the payload type that the success
                // consumer takes. Delivery is moved to the main thread because both consumers
                // touch views.
                val disposable: Disposable = observable.map(ResultDataHandler<PhoneNumberResult>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<PhoneNumberResult> {
                            hideLoading()
                            // The countdown restarts only after the resend request succeeds.
                            codeWrapper.start()
                        }, Consumer<Throwable> { e ->
                            // the shared handler reports the error unless the callback consumed it
                            if (errorCallback(e)) return@Consumer
                            ResultErrorHandler.handle(e, watcher.startRequestContext)
                        })
                // The subscription is handed to the fragment's watcher, not kept locally.
                watcher.addDisposable(disposable)
            }
        }
        view.findViewById<EditText>(R.id.messageCodeEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val code = view.findViewById<EditText>(R.id.messageCodeEditText).text.toString()
                // This runs on every edit, and only a length of exactly six triggers it. Typing a
                // seventh character does nothing, while deleting back to six triggers it again.
                if (code.length == 6) {
                    context?.hideKeyboard()
                    // In set-new-password mode the code is passed on unverified together with
                    // true, leaving any checking to the listener.
                    if (setNewPassword == true) {
                        listener?.inputCodeSuccess(true, code)
                    } else {
                        showLoading()
                        val observable: Observable<Result<Any>> = networkStore.userService.userUnlockByCodeVerify(code)
                        val watcher: ApiRequestDisposedWatcher = this@GetMessageCodeFragment
                        val errorCallback: (Throwable) -> Boolean = { _ ->
                            hideLoading()
                            false
                        }
                        val disposable: Disposable = observable.map(ResultDataHandler<Any>())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<Any> {
                                    hideLoading()
                                    // After a successful verification the counter is set back to
                                    // 5, and then the listener gets false and a null code.
                                    LocalStoreSettings.lockViewErrorCounter.set(5)
                                    listener?.inputCodeSuccess(false, null)
                                }, Consumer<Throwable> { e ->
                                    // the shared handler reports the error unless the callback consumed it
                                    if (errorCallback(e)) return@Consumer
                                    ResultErrorHandler.handle(e, watcher.startRequestContext)
                                })
                        watcher.addDisposable(disposable)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onDestroy() {
        // This needs onViewCreated to have run, because codeWrapper is lateinit.
        codeWrapper.stop()
        super.onDestroy()
    }

    /**
     * Assigned by newInstance and not kept in arguments. Every use goes through ?., so a null
     * listener just skips its callbacks.
     */
    var listener: GetMessageCodeListener? = null

    interface GetMessageCodeListener {
        fun backPress()
        fun inputCodeSuccess(setNewPassword: Boolean, code: String?)
    }

    companion object {
        private const val PHONE_NUMBER = "PHONE_NUMBER"
        private const val SET_NEW_PASSWORD = "SET_NEW_PASSWORD"

        /**
         * Arguments carry the flag and the number that onViewCreated reads back.
         */
        fun newInstance(listener: GetMessageCodeListener, setNewPassword: Boolean, number: String?): GetMessageCodeFragment {
            return GetMessageCodeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SET_NEW_PASSWORD, setNewPassword)
                    putString(PHONE_NUMBER, number)
                }
                this.listener = listener
            }
        }
    }
}
