/*
 * Hosts a CheckPasswordFragment titled for changing the phone number and reacts to its listener.
 * Going back logs the action and closes the screen. A passed check opens BindPhoneActivity and
 * closes this screen shortly after.
 */
package com.brimetia.live.liveshow.ui.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.account.fragment.CheckPasswordFragment
import kotlinx.android.synthetic.main.activity_check_password.*
import quavarix.android.framework.logger.actions.BackLogAction

/**
 * Check password activity
 */
class CheckPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_password)
        window.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        val checkPasswordFragment = CheckPasswordFragment.newInstance(getString(R.string.modify_phone_number), object : CheckPasswordFragment.CheckPasswordFragmentListenerAdapter() {
            override fun backPress() {
                BackLogAction.logBack()
                this@CheckPasswordActivity.finish()
            }

            override fun checkSuccess() {
                BindPhoneActivity.starter(this@CheckPasswordActivity)
                // The finish is posted on the container view 300 ms after BindPhoneActivity is
                // launched, which removes this screen so back from the bind screen does not return
                // to the password check.
                fragmentContainerLayout.postDelayed({ finish() }, 300)
            }
        })
        // replace drops any fragment already in the container, so after recreation the new
        // instance carrying this listener is the one shown.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainerLayout, checkPasswordFragment)
                .commit()
    }

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, CheckPasswordActivity::class.java))
            overridePendingTransition(context)
        }
    }
}
