/*
 * Routes both ways into a live room through one companion object: viewers go to
 * LiveShowPagerActivity with the room model, open source, sensorType and list index, while the
 * broadcaster goes to LiveShowForActorActivity with only a title.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.content.Context

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

/**
 * 观众和主播 开播统一入口
 */

class LiveStarter {
    companion object {
        /**
         * 观众入口
         */
        fun starterForViewer(context: Context?, liveShowModel: LiveShowModel, source: LiveshowOpenSource?, sensorType: String, listIndex:Int? = null) {


            // Every argument is passed through unchanged, including a null context or source;
            // listIndex stays null unless the caller supplies it.
            LiveShowPagerActivity.starter(
                context,
                liveShowModel,
                source,
                sensorType,
                listIndex
            )

        }

        /**
         * 主播入口
         */
        fun starterForActor(context: Context, title: String) {
            LiveShowForActorActivity.starter(context, title)
        }
    }
}
