/*
 * Registers the app with two remote marketing endpoints through RemoteStorage's API service and
 * saves each outcome in LocalStoreSettings. Both methods unwrap the response with
 * ResultDataHandler and deliver results on the Android main thread. They store false on success
 * and true on failure, so a true flag marks a failed registration.
 */
package quavarix.android.framework.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings

class TencentMarketingRequest {

    companion object {


        /**
         * The returned Disposable is discarded, hence the lint suppression; these requests cannot
         * be cancelled from here.
         */
        @SuppressLint("CheckResult")
        fun tencentMarketingRequest() {

            RemoteStorage.apiService().tencentMarketingRegister().map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        Log.d("TencentMarketingRequest", "callback " + it.callback)
                        // When registration returns a callback value, it is posted to a second
                        // endpoint, and that call's result is only logged.
                        val callback = it.callback
                        if (callback != null) {
                            RemoteStorage.apiService().tencentMarketingCallback(callback).map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                                Log.d("TencentMarketingRequest", " true")
                            }, {
                                Log.d("TencentMarketingRequest", "aaaaaaaaaaaaaaaaaaaaaaa false " + it.cause + " " + it.message)
                            })
                        }
                        // This runs as soon as the callback request is subscribed, so the flag
                        // records registration success whatever the callback's outcome.
                        LocalStoreSettings.tencentMarketingStatus.set(false)
                    }) {
                        //腾讯社交广告注册失败
                        LocalStoreSettings.tencentMarketingStatus.set(true)
                    }
        }


        @SuppressLint("CheckResult")
        fun tencentClientRequest(context: Context) {

            // The store value comes from the manifest meta-data key ANDROID_STORE, and null is
            // passed if the key is absent.
            RemoteStorage.apiService()
                    .tencentClintRegister(context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("ANDROID_STORE", null))
                    .map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        //腾讯自主归因注册成功
                        LocalStoreSettings.tencentClientStatus.set(false)
                    }) {
                        //腾讯自主归因注册失败
                        LocalStoreSettings.tencentClientStatus.set(true)
                    }

        }


    }
}
