/*
 * Collects a gesture pattern twice and stores its MD5 hash once both entries match. The base class
 * hands each finished pattern to finish, and only patterns that pass isPassword reach
 * createGesture. createGesture keeps the first entry, clears the lock view and asks for the
 * pattern again, then compares the second entry with it. On a match the hash is saved and the
 * listener gets createEnd. The listener is set only through newInstance.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.widget.LockView
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

class CreateLockFragment : LockViewFragment() {

    /**
     * Holds the first entry until the second arrives; while it is null or empty, the next pattern
     * counts as a first entry.
     */
    private var firstEnterPassword: String? = null
    private var listener: CreateLockListener? = null

    override fun finish(passwords: String?) {
        if (isPassword(passwords)) {
            createGesture(passwords)
        } else {
            lockViewForError()
        }
    }

    private fun createGesture(passwords: String?) {
        // Example: the first draw is stored and the view cleared; if the second draw equals it, it
        // is saved, otherwise the error is shown and this field is reset to null, so the user
        // starts over.
        if (firstEnterPassword.isNullOrEmpty()) {
            showMessage(R.string.enter_gestrue_lock_password_again)
            firstEnterPassword = passwords
            view!!.findViewById<LockView>(R.id.lockView).clearDrowed()
        } else {
            if (firstEnterPassword == passwords) {
                save(firstEnterPassword)
            } else {
                showError(R.string.login_error_pwd_to_diff)
                firstEnterPassword = null
                lockViewForError()
            }
        }
    }

    private fun save(passwords: String?) {
        // Only the MD5 hash is stored, never the raw pattern string.
        LocalStoreSettings.lockPassword.set(StringUtil.md5(passwords))
        listener?.createEnd()
    }

    override fun startCreateGestureLock() {
        // The prompt depends on the step, so a restart mid-flow asks for the second entry instead
        // of a new pattern.
        if (!firstEnterPassword.isNullOrEmpty()) {
            showMessage(R.string.enter_gestrue_lock_password_again)
        } else {
            showMessage(R.string.pattern_reset)
        }
    }

    override fun fillView() {
        view!!.findViewById<TitleBarLayout>(R.id.lockViewTitleBarLayout).setLeftOptionEvent { listener?.backPress() }
        view!!.findViewById<TitleBarLayout>(R.id.lockViewTitleBarLayout).setTitle(getString(R.string.gesture_password_str))
        showMessage(R.string.pattern_reset)
    }

    interface CreateLockListener {
        fun createEnd()
        fun backPress()
    }

    companion object {
        fun newInstance(listener: CreateLockListener): CreateLockFragment {
            val fragment = CreateLockFragment()
            fragment.listener = listener
            return fragment
        }
    }
}
