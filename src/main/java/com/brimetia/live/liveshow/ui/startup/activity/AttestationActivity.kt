/*
 * Hosts CreateLockFragment in a single container and finishes, with no result set, when the
 * fragment reports either that the lock was created or that the user backed out.
 */
package com.brimetia.live.liveshow.ui.startup.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.startup.fragment.CreateLockFragment

/**
 * Sets the gesture lock: the pattern drawn twice is stored.
 */
class AttestationActivity : BaseActivity(), CreateLockFragment.CreateLockListener {

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, AttestationActivity::class.java))
            overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_container)
        showNextFragment(CreateLockFragment.newInstance(this), false, R.id.lockFragmentContainer)
    }

    override fun createEnd() {
        finish()
    }

    override fun backPress() {
        finish()
    }
}
