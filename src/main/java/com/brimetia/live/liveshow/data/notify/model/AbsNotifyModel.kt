/*
 * Common contract through which each notification model reports its sender and its type.
 */
package com.brimetia.live.liveshow.data.notify.model

import quavarix.android.framework.data.user.model.UserModel

interface AbsNotifyModel {
    val notifyUser: UserModel?
    val notifyType: NotifyType
}
