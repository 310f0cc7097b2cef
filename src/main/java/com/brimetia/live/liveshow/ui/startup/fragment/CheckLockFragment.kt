/*
 * Runs a gesture-lock check on top of LockViewFragment's pattern handling. fillView sets up the
 * screen and wires the forget-password text and the back button to the listener. finish receives
 * each completed pattern and reports only successes outward.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.view.View
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.TitleBarLayout

class CheckLockFragment : LockViewFragment() {
    /**
     * Set only by newInstance. A fragment rebuilt through its no-arg constructor has it null, so
     * every callback below then silently does nothing.
     */
    private var listener: CheckLockFragmentListener? = null

    override fun fillView() {
        view!!.findViewById<TextView>(R.id.centerForgetPasswordTextView).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.centerForgetPasswordTextView).onSingleClick {
            listener?.forgetPassword()
        }

        view!!.findViewById<TitleBarLayout>(R.id.lockViewTitleBarLayout).setLeftOptionEvent {
            listener?.backPress()
        }
        view!!.findViewById<TitleBarLayout>(R.id.lockViewTitleBarLayout).setTitle(getString(R.string.attestation_str))
        showMessage(R.string.enter_gestrue_lock_password)
    }

    override fun startCreateGestureLock() {
        showMessage(R.string.enter_gestrue_lock_password)
    }

    /**
     * Both the base class's isPassword and checkPassword must pass. If either fails, the retry
     * error is shown and the view is locked. A success reports true, so this method never sends a
     * false result.
     */
    override fun finish(passwords: String?) {
        if (!isPassword(passwords) || !checkPassword(passwords)) {
            showError(R.string.password_error_try_again)
            lockViewForError()
        } else {
            listener?.checkResult(true)
        }
    }

    companion object {

        fun newInstance(listener: CheckLockFragmentListener): CheckLockFragment {
            val fragment = CheckLockFragment()
            fragment.listener = listener
            return fragment
        }
    }

    interface CheckLockFragmentListener {
        fun checkResult(success: Boolean)

        fun forgetPassword()

        fun backPress()

    }
}
