/*
 * Lets the user choose a region for their profile. onCreate opens the app's area selector, and
 * onActivityResult saves the returned region as the spec value and posts a refresh event for the
 * edit screen. Every other outcome closes the activity.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.RefreshEditUserInfoViewEvent

import org.greenrobot.eventbus.EventBus

class ProfileAreaActivity : BaseProfileSpecActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_area)
        AlohaLiveShow.applicationHelper.openAlohaActivity(this, OpenViewName.StartSelectAreaView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and non-null data counts as a pick; cancelling or
        // getting no data finishes the activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val newArea = data.extras?.getString("region")
            // An empty or missing region is handled the same way as a cancel.
            if (!newArea.isNullOrEmpty()) {
                saveSpecItemData(listOf(newArea))
                EventBus.getDefault().post(RefreshEditUserInfoViewEvent())
            } else {
                finish()
            }
        } else {
            finish()
        }
    }
}
