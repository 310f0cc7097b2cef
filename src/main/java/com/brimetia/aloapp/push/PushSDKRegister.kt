/*
 * Registers the device with the XG push SDK and reports the outcome through the caller's
 * callbacks. Vendor channels and Mi push credentials are set before registerPush, so they are in
 * place when registration starts. On success the token is stored locally before it is handed back.
 * A retry budget and a check on whether notifications are allowed are offered alongside.
 */
package com.brimetia.aloapp.push

import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.brimetia.live.liveshow.AlohaLiveShow
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

import quavarix.android.framework.storage.LocalStoreSettings

class PushSDKRegister {

	companion object{

		/**
		 * The retry budget is shared by every caller for the life of the process. It starts at 3
		 * and is never reset here.
		 */
		private var count = 3

		fun bindPush(successCallback: (token: String) -> Unit, errorCallback: () -> Unit) {
			XGPushConfig.enableOtherPush(AlohaLiveShow.application, true)
			XGPushConfig.setMiPushAppId(AlohaLiveShow.application, "YOUR_MIPUSH_APP_ID")
			XGPushConfig.setMiPushAppKey(AlohaLiveShow.application, "YOUR_MIPUSH_APP_KEY")
			XGPushManager.registerPush(AlohaLiveShow.application, object : XGIOperateCallback {

				override fun onFail(data: Any?, errCode: Int, msg: String?) {
					Log.d("PushSDKRegister", "bind push fail:" + errCode + "  " + msg)
					errorCallback.invoke()
				}

				override fun onSuccess(data: Any?, flag: Int) {
					val token = data.toString()
					LocalStoreSettings.xinGePushToken.set(token)
					// The token is saved before the callback runs, so code started from it can
					// already read the stored value.
					successCallback.invoke(token)
				}
			})
		}

		/**
		 * With count at 3 this returns true three times, then false on every later call.
		 */
		fun tryConsumeRetry(): Boolean {
			if(count <= 0) {
				return false
			}
			count--
			return true
		}

		fun isNotificationEnabled(): Boolean {
			return NotificationManagerCompat.from(AlohaLiveShow.application).areNotificationsEnabled()
		}

	}
}
