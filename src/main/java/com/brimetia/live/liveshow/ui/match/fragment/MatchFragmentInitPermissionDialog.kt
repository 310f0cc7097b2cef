/*
 * When invoked, opens the phone-state permission dialog. If location permission is missing, it
 * then shows the no-location-permission fault prompt one second later, posted through the water
 * view.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.brimetia.live.liveshow.view.widget.WaterView

import quavarix.android.framework.util.LocationUtils

internal class MatchFragmentInitPermissionDialog constructor(private val fragment: MatchFragment) : () -> Unit{
    override fun invoke() {
        // The `!!` throws if the fragment is detached. The cast below also requires the host to be
        // MainActivity, which supplies the permission helper.
        val activity = fragment.activity!!
        AlohaAlertDialogUtil.openPhoneStatePermissionDialog(
                fragment,
                activity,
                (fragment.activity as MainActivity).easyPermissionsUtils)
        if (!LocationUtils.hasLocationPermission(activity)) {
            // The prompt waits 1000 ms. If the water view is not found, no prompt is shown.
            // requireView throws if the fragment has no view.
            fragment.requireView().findViewById<WaterView>(R.id.waterView)?.postDelayed({
                fragment.showMatchFaultPrompt(MatchFragment.MatchFaultTypes.NoLocationPermission)
            },1000)
        }
    }
}
