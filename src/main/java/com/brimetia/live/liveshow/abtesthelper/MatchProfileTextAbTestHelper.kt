/*
 * Decides from the NewMatch experiment group whether the old match profile text is used.
 */
package com.brimetia.live.liveshow.abtesthelper

import quavarix.android.framework.abtest.AbTestManager

class MatchProfileTextAbTestHelper {
    companion object {
        private const val newMatchCode = "NewMatch_4.19.1"

        private const val newMatchGroupA = "NewMatch_4.19.1_A"
        private const val newMatchGroupB = "NewMatch_4.19.1_B"


        /**
         * Only group A returns false; group B, a null map, a missing entry or any other group
         * returns true.
         */
        fun isOldMatchProfileText(): Boolean{
            val model = AbTestManager.getAbTestCodeMap()?.get(newMatchCode)
            when(model?.group){
                newMatchGroupA ->{
                    return false
                }
                newMatchGroupB ->{
                    return true
                }
                else ->{
                    return true
                }
            }
        }
    }
}
