/*
 * Base screen for a gesture lock. It inflates the lock layout, registers itself as the lock
 * widget's listener, then calls the subclass's fillView. Subclasses use its helpers to check a
 * drawn pattern's length, compare its MD5 with the stored lock password, and report results in the
 * guide text. Errors shake that text and freeze the lock for a moment.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.widget.LockView

import kotlinx.android.synthetic.main.fragment_lock_view.*

import quavarix.android.framework.storage.LocalStoreSettings

abstract class LockViewFragment : BaseFragment(), LockView.LockViewListener {


    /**
     * Runs at the end of onViewCreated, after the listener is attached, so lockView and
     * guideTextView are ready for subclasses.
     */
    abstract fun fillView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lock_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lockView.setLockViewListener(this)
        fillView()
    }

    /**
     * Fails on null or fewer than four characters. For example, "123" returns false and shows the
     * length error, while "1234" returns true and leaves the text alone.
     */
    fun isPassword(password: String?): Boolean {
        if (password != null && password.length >= 4)
            return true
        guideTextView.text = getString(R.string.gestrue_lock_password_lenght_error)
        return false
    }

    fun showError(messageId: Int) {
        showError(getString(messageId))
    }


    fun showError(message: String) {
        guideTextView.setTextColor(-0x38ba)
        guideTextView.text = message
        val oldX = guideTextView.x
        // shake the guide text left and right, then put it back in place
        val animator = ValueAnimator.ofInt(10)
        animator.setDuration(300)
        animator.setInterpolator(LinearInterpolator())
        animator.addUpdateListener(android.animation.ValueAnimator.AnimatorUpdateListener { animation ->
            val index = animation.getAnimatedValue() as Int
            // Odd animated values put the text 20 px left of oldX and even ones 20 px right, so
            // frames jitter around the start.
            guideTextView.x = (if (index % 2 == 1) oldX - 20 else oldX + 20)
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                guideTextView.x = oldX

            }
        })
        animator.start()
    }

    fun showMessage(messageId: Int) {
        guideTextView.setTextColor(-0x1000000)
        guideTextView.text = getString(messageId)
    }

    fun checkPassword(password: String?): Boolean {
        if (password.isNullOrEmpty()) {
            return false
        }

        // The stored value is compared with the MD5 of the input, not the raw text.
        val lockPassword = StringUtil.md5(password)
        if (lockPassword == LocalStoreSettings.lockPassword.get()) {
            // A match writes 5 into the error counter, the same value SetNewPasswordFragment
            // writes after a successful reset.
            LocalStoreSettings.lockViewErrorCounter.set(5)
            return true
        }
        return false
    }

    fun lockViewForError() {
        lockView.changeToErrorState()
        lockView.setEnable(false)
        lockView.postDelayed(object : Runnable {
            override fun run() {
                // This runs one second later, when the fragment may be hidden or its view gone.
                // Both are checked before the pattern is cleared and input is re-enabled.
                if (isVisible && lockView != null) {
                    lockView.clearDrowed()
                    lockView.setEnable(true)
                }
            }
        }, 1000)
    }

}
