/*
 * Picks which profile-completion screen to open from the user's A/B test group.
 */
package com.brimetia.live.liveshow.abtesthelper

import android.content.Context
import com.brimetia.live.liveshow.ui.login.activity.CompleteInformationFourthVersionActivity
import com.brimetia.live.liveshow.ui.login.activity.CreateUserDataActivity
import quavarix.android.framework.abtest.AbTestManager

class CompleteInformationAbTestHelper {
    companion object {
        private const val CompleteInformationCode = "CompleteInformation_4.19.6"
        private const val CompleteInformationGroupA = "CompleteInformation_4.19.6_A"
        private const val CompleteInformationGroupB = "CompleteInformation_4.19.6_B"



        /**
         * Looks the experiment up by its code in AbTestManager's map. Group A opens
         * CompleteInformationFourthVersionActivity. Group B, a null map, a missing entry or any
         * other group all open CreateUserDataActivity, so only group A sees the alternative
         * screen.
         */
        fun starter(context: Context): Unit {
            val model = AbTestManager.getAbTestCodeMap()?.get(CompleteInformationCode)
            when(model?.group){
                CompleteInformationGroupA->{
                    CompleteInformationFourthVersionActivity.starter(context)
                }
                CompleteInformationGroupB->{
                    CreateUserDataActivity.starter(context)
                }
                else->{
                    CreateUserDataActivity.starter(context)
                }

            }
        }
    }
}
