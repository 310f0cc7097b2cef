/*
 * Abstract push message contract: a notification id plus a title and text built from a Context.
 */
package com.brimetia.live.liveshow.data.push

import android.content.Context

abstract class PushAbsModel {

    /**
     * nofitiy 唯一值
     */
    abstract fun getNotifyId(): Int

    /**
     * 弹出文字
     */
    abstract fun getPushText(context: Context): String

    /**
     * 弹出标题
     */
    abstract fun getPushTiTle(context: Context): String



}
