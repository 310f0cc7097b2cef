/*
 * Returns true, keeping the old VIP guide in nearby, only when the map is null or has no entry for
 * this code; any entry gives false, whatever its group.
 */
package com.brimetia.live.liveshow.abtesthelper

import quavarix.android.framework.abtest.AbTestManager

class NearbyNotVipPromptAbTestHelper {
    companion object {
        private const val nearbyNormalUserShowCountCode = "NearbyNormalUserShowCount_4.19.0"

        fun nearbyShowOldVipGuide(): Boolean {
            return AbTestManager.getAbTestCodeMap()?.get(nearbyNormalUserShowCountCode)== null
        }
    }
}
