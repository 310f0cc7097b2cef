/*
 * Toggles the user's mute in the current live show. configView shows the mute or unmute item from
 * user.ban, and start sends the opposite request. On success it flips ban, shows a toast and
 * reports the new value through callback before calling finished.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

class BanUserAction : ProfileAction<Boolean>("BanRserAction") {
    override fun configView(actionItem: ActionItemViewWrapper) {
        if (user.ban) {
            actionItem.setMenuIcon(null, R.mipmap.profile_ban)
            actionItem.setMenuName("取消禁言")
        } else {
            actionItem.setMenuIcon(null, R.mipmap.profile_unban)
            actionItem.setMenuName("禁言")
        }
    }

    override fun start(finished: () -> Unit) {
        // The user is held in a local so the success handlers update this same object even if
        // setUserData replaces user while the request is in flight.
        val tempUser = user
        val liveShowId = profileData.liveShowId
        // With no liveShowId nothing is sent, and neither callback nor finished is invoked.
        liveShowId?.let {
            // callback gets the new ban value, which is true after banning and false after
            // unbanning; errors only reach ResultErrorHandler.
            if (tempUser.ban) {
                RemoteStorage.getInstance().unBan(liveShowId, tempUser.userId())
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            tempUser.ban = false
                            ToastUtils.showSuccess(R.string.unban_success)
                            callback?.invoke(tempUser.ban)
                            finished?.invoke()
                        }, { ResultErrorHandler.handle(it) })
            } else {
                RemoteStorage.getInstance().ban(liveShowId, tempUser.userId())
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            tempUser.ban = true
                            ToastUtils.showSuccess(R.string.ban_success)
                            callback?.invoke(tempUser.ban)
                            finished?.invoke()
                        }, { ResultErrorHandler.handle(it) })
            }
        }

    }
}
