/*
 * Shows the match notification card for a MatchUserNotifyEvent, choosing the layout from the
 * user's NewMatchCard experiment group. Group A and every fallback case (a null map, no entry or
 * an unknown group) show a new MatchUserLayout in the activity's content view. Groups B and C use
 * MatchSuccessLayout and differ only in the boolean passed to showMatchLayout: true for B and
 * false for C.
 */
package com.brimetia.live.liveshow.abtesthelper

import android.app.Activity
import com.brimetia.live.liveshow.event.push.MatchUserNotifyEvent
import com.brimetia.live.liveshow.ui.match.layout.MatchSuccessLayout
import com.brimetia.live.liveshow.ui.match.layout.MatchUserLayout
import quavarix.android.framework.abtest.AbTestManager

class NewMatchCardHelper {
    companion object {
        private const val newMatchCardCode = "NewMatchCard_4.19.8"

        private const val newMatchCardCodeA = "NewMatchCard_4.19.8_A"
        private const val newMatchCardCodeB = "NewMatchCard_4.19.8_B"
        private const val newMatchCardCodeC = "NewMatchCard_4.19.8_C"


        /**
         * The activity must be the one whose screen should hold the card. Each call builds a new
         * layout object from the event's user and pushModel.
         */
        fun showMatchCardLayout(activity: Activity, event: MatchUserNotifyEvent): Unit{
            val model = AbTestManager.getAbTestCodeMap()?.get(newMatchCardCode)
            when(model?.group){
                newMatchCardCodeA ->{
                    // android.R.id.content is the frame that holds the activity's own content, so
                    // the card is shown over the current screen.
                    MatchUserLayout(activity).show(
                        activity.findViewById(
                            android.R.id.content
                        ),
                        event.user,
                        event.pushModel
                    )
                }
                newMatchCardCodeB ->{
                    MatchSuccessLayout(activity).showMatchLayout(
                        event.user,
                        true,
                        event.pushModel
                    )
                }
                // Same call as group B, except that the flag is false.
                newMatchCardCodeC ->{
                    MatchSuccessLayout(activity).showMatchLayout(
                        event.user,
                        false,
                        event.pushModel
                    )
                }
                else ->{
                    // Repeats group A, so users outside the experiment get MatchUserLayout.
                    MatchUserLayout(activity).show(
                        activity.findViewById(
                            android.R.id.content
                        ),
                        event.user,
                        event.pushModel
                    )
                }
            }

        }
    }
}
