/*
 * Runs the gesture unlock screen on top of LockViewFragment and reports the result to the listener
 * given to newInstance. fillView hides the title bar and shows a text that lets the user choose
 * password entry instead. finish checks the entered pattern and updates a stored error counter.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.view.View
import android.widget.TextView

import com.brimetia.live.liveshow.R

import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

class UnlockFragment : LockViewFragment() {
    private var listener: UnlockFragmentListener? = null

    override fun startCreateGestureLock() {
        showMessage(R.string.use_gesture_to_unclock)
    }

    override fun fillView() {
        view!!.findViewById<TitleBarLayout>(R.id.lockViewTitleBarLayout).visibility = View.INVISIBLE
        showMessage(R.string.use_gesture_to_unclock)

        view!!.findViewById<TextView>(R.id.centerForgetPasswordTextView).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.centerForgetPasswordTextView).text = getString(R.string.use_password_to_unclock)
        view!!.findViewById<TextView>(R.id.centerForgetPasswordTextView).onSingleClick {
            listener?.forgetPassword()
        }
    }

    /**
     * A correct pattern resets the stored counter to 5. A wrong one lowers it and shows the
     * remaining count, and only when that count reaches 0 is unlock(false) sent.
     */
    override fun finish(passwords: String?) {
        if (isPassword(passwords) && checkPassword(passwords)) {
            LocalStoreSettings.getLockViewErrorCounter().set(5)
            listener?.unlock(true)
        } else {
            val errorCount = subtractLockErrorCount()
            val message = getString(R.string.gestrue_lock_password_error, errorCount)
            showError(message)

            lockViewForError()
            if (errorCount == 0) {
                listener?.unlock(false)
            }
        }
    }

    /**
     * Returns the attempts left after this failure. An unset counter counts as 5, so the first
     * miss stores 4. A counter already at 0 stays at 0, so every later miss reports failure again.
     */
    private fun subtractLockErrorCount(): Int {
        var count = LocalStoreSettings.getLockViewErrorCounter().get() ?: 5
        if (count != 0) {
            count--
            LocalStoreSettings.getLockViewErrorCounter().set(count)
        }
        return count
    }

    interface UnlockFragmentListener {
        fun unlock(unlock: Boolean)
        fun forgetPassword()
    }

    companion object {
        fun newInstance(listener: UnlockFragmentListener): UnlockFragment {
            val startupUnlockFragment = UnlockFragment()
            startupUnlockFragment.listener = listener
            return startupUnlockFragment
        }
    }
}
