/*
 * Toggles a like on the shown user from the mini profile. configView picks the icon and label from
 * the user's match and aloha flags, and start logs a click and chooses like or unlike from the
 * same flags. The request methods update those flags on success, then call callback and finished
 * on the main thread. Both user and profileData must be set before any method runs.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

open class AlohaAction(type: String) : ProfileAction<Boolean>(type) {

    override fun configView(actionItem: ActionItemViewWrapper) {
        // Match is checked first, so a matched user shows the matched item even when aloha is also
        // set.
        if (user.match) {
            actionItem.setMenuIcon(null, R.mipmap.profile_mactched)
            actionItem.setMenuName("已匹配")
        } else if (user.aloha) {
            actionItem.setMenuIcon(null, R.mipmap.profile_un_aloha)
            actionItem.setMenuName("已关注")
        } else {
            actionItem.setMenuIcon(null, R.mipmap.profile_aloha)
            actionItem.setMenuName("关注")
        }
    }

    private fun isAlohaed(): Boolean {
        return user.aloha || user.match
    }

    /**
     * For example, aloha=false and match=false sends a like, while either flag set sends an
     * unlike, so each tap flips the state.
     */
    override fun start(finished: () -> Unit) {
        if (isAlohaed()) {
            SensorsMatchLog.nopeClick(user.userId(), "点击", SensorPosition.MiniProfile, SensorPosition.LiveShow, null, null, SensorScene.Live)
            matchDisLike(finished)
        } else {
            SensorsMatchLog.alohaClick(user.userId(), "点击", SensorPosition.MiniProfile, SensorPosition.LiveShow, null, null, null, SensorScene.Live)
            matchLike(finished)
        }

    }

    open fun matchLike(finished: () -> Unit) {
        LoggerSender.logAloha(ActionLog.ActionLogModule.MiniProfile, user.userId(), profileData.liveShowId, recommendId = profileData.recommendId)
        // On failure the error goes only to ResultErrorHandler, so neither callback nor finished
        // runs and the flags stay as they were.
        RemoteStorage.getInstance().userService
                .userMatchLike(user.userId(), null, LocalStoreSettings.getLocalUser().get()?.userId(), profileData.liveShowId, AlohaPrefer.MiniProfile.value)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When alohaGet is set, a successful like also marks the pair matched: with
                    // alohaGet=true the user ends with aloha=true and match=true, and configView
                    // then shows the matched item.
                    if (user.alohaGet) {
                        user.match = true
                    }
                    user.aloha = true
                    callback?.invoke(true)
                    finished.invoke()
                    ToastUtils.showSuccess(R.string.aloha_success)
                }, { error -> ResultErrorHandler.handle(error) })
    }

    open fun matchDisLike(finished: () -> Unit) {
        RemoteStorage.getInstance().userService
                .userMatchDisLike(user.userId(), AlohaPrefer.MiniProfile.value)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An unlike clears both flags, so a matched user drops straight back to the
                    // plain follow item.
                    user.aloha = false
                    user.match = false
                    callback?.invoke(false)
                    finished.invoke()
                }, { error -> ResultErrorHandler.handle(error) })
    }
}
