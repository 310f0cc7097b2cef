/*
 * Shows the lock's steps as fragments in one container, with this activity as the listener for all
 * four. The stored gesture error counter picks the first fragment. Every successful path ends in
 * unlocked(), the only place that sets RESULT_OK. Each SMS step is rebuilt on request after the
 * old instance is removed. backPress decides where to go by comparing the fragment on screen with
 * the instances held here.
 */
package com.brimetia.live.liveshow.ui.startup.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.startup.fragment.CheckLockPasswordFragment
import com.brimetia.live.liveshow.ui.startup.fragment.GetMessageCodeFragment
import com.brimetia.live.liveshow.ui.startup.fragment.SetNewPasswordFragment
import com.brimetia.live.liveshow.ui.startup.fragment.UnlockFragment
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The app lock: the gesture first; after five wrong gestures, or on request, the account
 * password, an SMS code, or a new password set by SMS. Only an unlock closes it (RESULT_OK).
 */
class CheckLockPasswordActivity : BaseActivity(), UnlockFragment.UnlockFragmentListener,
        CheckLockPasswordFragment.CheckLockPasswordListener, GetMessageCodeFragment.GetMessageCodeListener,
        SetNewPasswordFragment.SetNewPasswordListener {

    companion object {
        /**
         * The request code LaunchRouterActivity continues its start on.
         */
        const val REQUEST_CODE = 10

        fun starter(context: Context?) {
            // With a null context nothing is started.
            val intent = Intent(context ?: return, CheckLockPasswordActivity::class.java)
            // Only an Activity caller gets the result back in onActivityResult under REQUEST_CODE;
            // any other context needs FLAG_ACTIVITY_NEW_TASK and gets no result.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /**
     * Lazy, so the same instance is shown each time; backPress relies on this when it matches
     * currentShowFragment against it.
     */
    private val unlockFragment by lazy { UnlockFragment.newInstance(this) }
    private val checkLockPasswordFragment by lazy { CheckLockPasswordFragment.newInstance(this) }
    /**
     * Replaced on every request, and kept so that backPress can recognise and return to it.
     */
    private var messageCodeFragment: GetMessageCodeFragment? = null
    private var setNewPasswordFragment: SetNewPasswordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_container)
        show(if (LocalStoreSettings.lockViewErrorCounter.get() == 0) checkLockPasswordFragment else unlockFragment)
    }

    private fun show(fragment: BaseFragment, pop: Boolean = false) {
        showNextFragment(fragment, pop, R.id.lockFragmentContainer)
    }

    /**
     * The single exit that reports success; every unlocking callback leads here.
     */
    private fun unlocked() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun unlock(unlock: Boolean) {
        // A failed gesture unlock falls back to the password step instead of closing.
        if (unlock) unlocked() else show(checkLockPasswordFragment)
    }

    override fun forgetPassword() {
        show(checkLockPasswordFragment)
    }

    override fun checkSuccess() {
        unlocked()
    }

    override fun messageCodeLogin(setNewPassword: Boolean, number: String?) {
        // Any earlier code fragment is removed so that only the new one carries the current
        // setNewPassword flag and number; commitAllowingStateLoss lets this run even after the
        // state is saved.
        messageCodeFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        messageCodeFragment = GetMessageCodeFragment.newInstance(this, setNewPassword, number).also { show(it) }
    }

    override fun inputCodeSuccess(setNewPassword: Boolean, code: String?) {
        // An SMS code with setNewPassword leads on to the new password step; any other outcome
        // here unlocks directly.
        if (setNewPassword && code != null) {
            setNewPasswordFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            setNewPasswordFragment = SetNewPasswordFragment.newInstance(code, this).also { show(it) }
        } else {
            unlocked()
        }
    }

    override fun success() {
        unlocked()
    }

    /**
     * Back goes one step toward the gesture (not past the password once the tries are used up);
     * from there the app goes to the background, still locked.
     */
    override fun backPress() {
        when (currentShowFragment) {
            setNewPasswordFragment -> messageCodeFragment?.let { show(it, true) }
            messageCodeFragment -> show(checkLockPasswordFragment, true)
            // The password step goes back to the gesture only while the error counter is non-zero;
            // otherwise the task moves to the background.
            checkLockPasswordFragment -> if (LocalStoreSettings.lockViewErrorCounter.get() != 0) show(unlockFragment, true) else moveTaskToBack(true)
            else -> moveTaskToBack(true)
        }
    }

    /**
     * System back uses the same steps, so back never finishes this activity and never skips the
     * lock.
     */
    override fun onBackPressed() {
        backPress()
    }
}
