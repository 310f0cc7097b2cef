package com.brimetia.live.liveshow.data.push

import android.content.Context

/**
 * Callers pick one of the two methods depending on whether the app is active.
 */
interface PushAction {

    /**
     * app active 情况下的弹出行为
     */
    fun applicationActiveAction(context: Context)


    /**
     * app not active 情况下的弹出行为
     */
    fun applicationNotActiveAction(context: Context)

}
