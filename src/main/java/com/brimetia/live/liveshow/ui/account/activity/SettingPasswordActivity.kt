package com.brimetia.live.liveshow.ui.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.account.fragment.ChangePasswordByCodeFragment
import quavarix.android.framework.logger.ToastUtils

/**
 * Sets the password of an account that has none (one made by SMS code): a code sent to the bound
 * phone proves the user, as in forgot-password. Before a logout the user is told why.
 */
class SettingPasswordActivity : BaseActivity() {

    companion object {
        private const val FOR_LOGOUT_KEY = "FOR_LOGOUT_KEY"

        fun starter(context: Context) = start(context, false)

        fun starterForLogout(context: Context) = start(context, true)

        private fun start(context: Context, forLogout: Boolean) {
            context.startActivity(Intent(context, SettingPasswordActivity::class.java).putExtra(FOR_LOGOUT_KEY, forLogout))
            overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting_wrapper)
        if (intent.getBooleanExtra(FOR_LOGOUT_KEY, false)) {
            ToastUtils.showError(this, R.string.set_password_first)
        }
        // The page's back button pops the fragment; with nothing left the screen closes.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainerLayout, ChangePasswordByCodeFragment())
                    .addToBackStack(null)
                    .commit()
        }
    }
}
