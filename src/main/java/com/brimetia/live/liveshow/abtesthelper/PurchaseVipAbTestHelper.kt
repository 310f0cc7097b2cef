/*
 * Reports whether the old VIP purchase flow is shown.
 */
package com.brimetia.live.liveshow.abtesthelper

import quavarix.android.framework.abtest.AbTestManager

class PurchaseVipAbTestHelper {
    companion object {
        private const val PurchaseVipByAlertCode = "PurchaseVipByAlert_4.19.3"

        fun showOldPurchaseVip(): Boolean{
            val model = AbTestManager.getAbTestCodeMap()?.get(PurchaseVipByAlertCode)
            // Only a config exactly equal to "disable" gives true; a null map, no entry, a null
            // config or any other value gives false.
            if (model?.config == "disable"){
                return true
            }else{
                return false
            }
        }
    }
}
