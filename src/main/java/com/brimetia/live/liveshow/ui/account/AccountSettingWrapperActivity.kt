/*
 * Hosts the password-change flow. On first creation it adds a ChangePasswordFragment and sets
 * itself as that fragment's completion callback. When the fragment reports completion, a
 * ChangePasswordByCodeFragment is stacked on top, so Back returns to the first screen.
 */
package com.brimetia.live.liveshow.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.account.fragment.ChangePasswordByCodeFragment
import com.brimetia.live.liveshow.ui.account.fragment.ChangePasswordFragment

class AccountSettingWrapperActivity : BaseActivity(), ChangePasswordFragment.ChangePasswordFinish {

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, AccountSettingWrapperActivity::class.java))
            BaseActivity.overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting_wrapper)

        // After recreation the framework restores the fragments, but the callback property is not
        // restored, so only it is reattached; returning avoids adding a duplicate fragment.
        if (savedInstanceState != null) {
            (supportFragmentManager.fragments.firstOrNull { it is ChangePasswordFragment } as? ChangePasswordFragment)
                    ?.changePasswordCallback = this
            return
        }

        val changePasswordFragment = ChangePasswordFragment()
        changePasswordFragment.changePasswordCallback = this

        supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainerLayout, changePasswordFragment)
                .commit()
    }


    override fun onChangePasswordFinish() {

        val changePasswordByCodeFragment = ChangePasswordByCodeFragment()
        // Uses add rather than replace, so the first fragment stays underneath; popping the
        // back-stack entry plays right_out.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.left_in, 0, 0, R.anim.right_out)
                .add(R.id.fragmentContainerLayout, changePasswordByCodeFragment)
                .addToBackStack(ChangePasswordByCodeFragment::class.java.simpleName)
                .commit()
    }

}
