/*
 * Turns a new-hashtag push into notification text and a title taken from its alert arguments. In
 * either app state it first runs the parent's shared notify handling, then logs a hashtag click
 * with a push source.
 */
package com.brimetia.live.liveshow.data.push.model

import android.content.Context

import com.brimetia.live.liveshow.data.push.PushApsModel

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.FeedLogAction

class NewHashtagPush(var hashtagId: String, pushId: String, notifyCount: Int, aps: PushApsModel, type: String)
    : NotifyPush(notifyCount, pushId, aps, type) {

    override fun getPushText(context: Context): String = alertLocArgs?.get(0) ?: ""

    /**
     * The title is the second alert argument; a null list or fewer than two arguments gives an
     * empty title.
     */
    override fun getPushTiTle(context: Context): String {
        return alertLocArgs?.let {
            if (it.size >= 2) {
                it[1]
            } else ""
        } ?: ""
    }

    override fun applicationActiveAction(context: Context) {
        super.applicationActiveAction(context)
        FeedLogAction.logHashtagClick(hashtagId, LoggerSender.LoggerSource.Push)
    }

    override fun applicationNotActiveAction(context: Context) {
        super.applicationNotActiveAction(context)
        FeedLogAction.logHashtagClick(hashtagId, LoggerSender.LoggerSource.Push)
    }
}
