/*
 * Asks the user to enter their password and checks it with the server. newInstance puts the title
 * in the fragment arguments and stores a listener adapter whose methods do nothing unless
 * overridden. The next button stays disabled until the watcher reports the password field active.
 * A click passes the text through LoginInfoVerifier, and a non-null result is hashed with MD5 and
 * sent. Success, failure and the title bar's back option each call the matching adapter method.
 */
package com.brimetia.live.liveshow.ui.account.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.util.StringUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.extension.enablePressEffect
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.watcher.EditViewsWatcher

class CheckPasswordFragment : BaseFragment() {


    /**
     * Assigned only in newInstance, so it stays null if the fragment is built any other way; every
     * call on it is null-safe.
     */
    private var checkPasswordFragmentListenerAdapter: CheckPasswordFragmentListenerAdapter? = null
    /**
     * Receives true after the server accepts the password and false when the title bar's back
     * option is used.
     */
    private var resultCallback: ((Boolean) -> Unit)? = null

    /**
     * Built lazily on first click, when the fragment is attached and activity is available.
     */
    private val loginInfoVerify: LoginInfoVerifier by lazy {
        LoginInfoVerifier(activity as Context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_check_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TitleBarLayout>(R.id.checkPasswordTitleBarLayout).apply {
            setTitle(arguments?.getString(TITLE_KEY))
        }
        requireView().findViewById<TitleBarLayout>(R.id.checkPasswordTitleBarLayout).setLeftOptionEvent {
            resultCallback?.invoke(false)
            checkPasswordFragmentListenerAdapter?.backPress()
        }

        requireView().findViewById<EditText>(R.id.passwordEditView).apply {
            inputType = 129
        }

        // Whenever the watcher reports a change, the next button becomes either enabled at full
        // opacity or disabled at half opacity.
        EditViewsWatcher(mutableListOf(requireView().findViewById<EditText>(R.id.passwordEditView)), { active ->
            requireView().findViewById<TextView>(R.id.nextTextView).apply {
                alpha = if (active) 1f else 0.5f
                isEnabled = active
            }
        })

        requireView().findViewById<TextView>(R.id.nextTextView).apply {
            // Starts disabled until the watcher first reports the field active.
            isEnabled = false
            enablePressEffect()
            onSingleClick {

                // checkPassword does nothing when the verifier's result is null, so no request is
                // sent.
                checkPassword(loginInfoVerify.checkPassword(requireView().findViewById<EditText>(R.id.passwordEditView).text.toString()))
            }
        }
    }

    private fun checkPassword(password: String?) {
        password?.let { pw ->
            // Returning true means the error was consumed and the default handling is skipped
            val errorCallback: (Throwable) -> Boolean = {
                checkPasswordFragmentListenerAdapter?.checkError()
                false
            }
            // The password is sent as its MD5 hash, the response goes through ResultDataHandler,
            // and the callbacks run on the main thread so they can update the UI.
            val disposable = networkStore.userService
                .userAccountVerifyPassword(StringUtil.md5(pw))
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    resultCallback?.invoke(true)

                    checkPasswordFragmentListenerAdapter?.checkSuccess()
                }, {
                    // errorCallback returns false, so after the adapter's checkError runs,
                    // ResultErrorHandler also handles the error.
                    if (!errorCallback(it)) {
                        ResultErrorHandler.handle(it, startRequestContext)
                    }
                })
            // Passed to addDisposable so BaseFragment holds the subscription.
            addDisposable(disposable)
        }
    }

    /**
     * Open, with empty bodies, so callers override only the events they need.
     */
    open class CheckPasswordFragmentListenerAdapter {
        open fun backPress() {

        }

        open fun checkSuccess() {
        }

        open fun checkError() {
        }
    }

    companion object {
        private const val TITLE_KEY = "TITLE_KEY"

        /**
         * The title goes into the arguments under TITLE_KEY, but the adapter is kept in a field,
         * not the bundle.
         */
        fun newInstance(title: String, checkPasswordFragmentListenerAdapter: CheckPasswordFragmentListenerAdapter): CheckPasswordFragment {
            return CheckPasswordFragment().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                }
                this.checkPasswordFragmentListenerAdapter = checkPasswordFragmentListenerAdapter
            }
        }
    }
}
