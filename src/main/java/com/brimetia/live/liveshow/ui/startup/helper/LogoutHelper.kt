/*
 * Logs the user out: the user confirms in a dialog, a loading overlay covers the container, and
 * three server calls are made in sequence before local session state is wiped. The calls are
 * chained with RxJava flatMap, and each result passes through ResultDataHandler. The chain's
 * result is observed on the main thread. clearCache runs whether the chain succeeds or fails, so
 * the device always ends up logged out locally and back on the launch router.
 */
package com.brimetia.live.liveshow.ui.startup.helper

import android.app.Activity
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.sensorslog.SensorsAnalytics
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.login.AccessTokenKeeper
import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.abtest.AbTestManager
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.storage.StoreManager
import quavarix.android.framework.view.AlertLayout

class LogoutHelper {

    /**
     * Builds a confirm/cancel dialog. Confirming shows a loading overlay on container and then
     * calls logout. Cancel has no listener, so it only closes the dialog.
     */
    fun showConfirmLogoutDialog(container: ViewGroup, activity: Activity?) {
        AlertDialogExtension
                .createBuilder(activity)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    AlertLayout.with(container).loading().show()
                    logout(activity, container)
                }
                .setNegativeButton(R.string.cancel, null)
                .createAndShow()
    }

    /**
     * When activity is null, nothing happens: no server call is made and no local state is
     * cleared, because clearCache needs a non-null Activity.
     */
    fun logout(activity: Activity?, container: ViewGroup) {
        if (activity == null) return
        NetworkStore().let { store ->
            val token: String? = LocalStoreSettings.xinGePushToken.get()
            // The push token is unbound only when one is stored. The server calls are chained in
            // this order: push token unbind, location unregister, then user unauth.
            val unbind: Observable<Any> = if (token.isNullOrEmpty()) Observable.just<Any>(Unit)
                    else store.pushService.unbindPushToken(token).map<Any>(ResultDataHandler())
            // Each flatMap waits for the previous call to emit. An error at any step skips the
            // later calls and goes straight to the error consumer.
            unbind.flatMap { store.locationService.unRegisterLBS() }
                    .map<Any>(ResultDataHandler())
                    .flatMap { store.userService.userUnauth() }
                    .map<Any>(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { clearCache(activity) },
                            Consumer {
                                // On failure the overlay is removed and local state is still
                                // cleared. Only after that is the error handed to
                                // ResultErrorHandler.
                                AlertLayout.dismiss(container)
                                clearCache(activity)
                                ResultErrorHandler.handle(it)
                            })

        }
    }

    /**
     * Wipes everything tied to the session: cache files, in-memory lists, notifications, the
     * access token, analytics and A/B state, and both key-value stores. It then stops the gRPC
     * connection and routes to the launch screen.
     */
    private fun clearCache(activity: Activity) {
        FileExtension.clearCacheFiles()

        //删除 adapter 中的数据、
        MatchUserAdapter.clearUserList()

        //删除通知栏消息
        PushNotificationManager.clearAllPush()

        //删除 access token
        if (AccessTokenKeeper.readAccessToken(activity) != null) {
            AccessTokenKeeper.clear(activity)
        }

        //登出 sensor
        SensorsAnalytics.sensorsLogout()

        //清空 abTest
        AbTestManager.clearAbTestCodeMap()

        // Clears the whole default store, not only user keys.
        StoreManager.defaultStore.clearAll()

        RemoteStorage.clear()

        // The gRPC connection is stopped before routing, so the next login starts a fresh
        // connection.
        GrpcConnectorService.stop()

        LaunchRouterActivity.starter(activity)

        //关闭小窗口
        MiniLiveShow.get().closeMiniLiveShow("其他被动关闭")

        LocalStore.freshNearbyUserListSwitch()
    }
}
