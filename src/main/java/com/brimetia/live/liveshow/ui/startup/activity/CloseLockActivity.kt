package com.brimetia.live.liveshow.ui.startup.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.startup.fragment.CheckLockFragment
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * Turns the gesture lock off once the current pattern is drawn.
 */
class CloseLockActivity : BaseActivity(), CheckLockFragment.CheckLockFragmentListener {

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, CloseLockActivity::class.java))
            overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_container)
        showNextFragment(CheckLockFragment.newInstance(this), false, R.id.lockFragmentContainer)
    }

    override fun checkResult(success: Boolean) {
        if (success) {
            LocalStoreSettings.lockPassword.set(null)
            finish()
        }
    }

    /**
     * A forgotten pattern is not removed here: the lock screen's SMS reset is the way back.
     */
    /**
     * A forgotten pattern is proved on the lock screen instead (account password or SMS code).
     */
    override fun forgetPassword() {
        CheckLockPasswordActivity.starter(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CheckLockPasswordActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            checkResult(true)
        }
    }

    override fun backPress() {
        finish()
    }
}
