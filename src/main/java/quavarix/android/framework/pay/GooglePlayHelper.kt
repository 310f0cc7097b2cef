/*
 * Wraps the Play Store in-app billing AIDL service (API version 3) for one activity. connect binds
 * the service and runs a callback once billing is supported. launchPurchase requests a buy intent
 * and starts it with request code 1001, and handleActivityResult takes that result back. New
 * purchases, and owned ones found by queryOwnedPurchases, go through consumePurchases to the
 * remote store, which decides which tokens are consumed before the listener is told. The activity,
 * billingService and billingId are shared state, so connect must run first, and launchPurchase
 * sets the billingId used when failures are reported.
 */
package quavarix.android.framework.pay

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.android.vending.billing.IInAppBillingService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import quavarix.android.framework.R
import quavarix.android.framework.data.billing.result.GooglePurchaseResult
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

class GooglePlayHelper {

    /**
     * Stays null until onServiceConnected runs; every billing call goes through ?. so, before
     * binding, launchPurchase ends in onFailure and queryOwnedPurchases does nothing.
     */
    var billingService: IInAppBillingService? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Set by connect, so launchPurchase, disconnect and packageName throw if connect was never
     * called.
     */
    lateinit var activity: Activity
    val store by lazy { RemoteStorage.instance }
    /**
     * Lazy, so it keeps the package of whichever activity is set when it is first read.
     */
    val packageName by lazy { activity.packageName}
    var isConnected = false
    var listener: GooglePayListenerAdapter? = null
    /**
     * Order id of the latest launchPurchase, sent with server failure reports in
     * handleResponseCode.
     */
    var billingId: String? = null

    companion object {
        /**
         * Returns null when the Play Store package is absent, so callers must handle a missing
         * helper.
         */
        fun create(context: Context?) = if (isGooglePlayInstalled(context)) GooglePlayHelper() else null

        /**
         * Scans all installed packages for the Play Store package name; a null context gives
         * false.
         */
        fun isGooglePlayInstalled(context: Context?) =
                context?.packageManager?.
                        getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)?.
                        any { packageInfo -> packageInfo.packageName == "com.android.vending" } ?: false
    }

    fun connect(activity: Activity, onConnected: (() -> Unit)?) {
        // The activity is stored before the early return, so a repeat call still updates it, but
        // onConnected is not invoked again.
        this.activity = activity
        if (isConnected) {
            return
        }

        serviceConnection = object: ServiceConnection {

            override fun onServiceConnected(service: ComponentName?, binder: IBinder?) {
                isConnected = true
                billingService = IInAppBillingService.Stub.asInterface(binder)
                try {
                    // Only a 0 response for version 3 "inapp" triggers onConnected; any other code
                    // leaves the caller with no callback even though isConnected is already true.
                    if (billingService?.isBillingSupported(3, packageName, "inapp") == 0) {
                        onConnected?.invoke()
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                billingService = null
                isConnected = false
            }
        }
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        // Naming the package makes the intent explicit, which Android requires for bindService.
        serviceIntent.`package` = "com.android.vending"

        serviceConnection?.let {
            activity.bindService(serviceIntent, it, Context.BIND_AUTO_CREATE)
        }
    }

    fun launchPurchase(googlePayId: String, orderId: String) {
        var buyIntentBundle: Bundle? = null
        try {
            buyIntentBundle = billingService?.getBuyIntent(
                    3,
                    packageName,
                    googlePayId,
                    "inapp",
                    orderId)

        } catch (e: RemoteException) {
            e.printStackTrace()
            listener?.onFailure()
        }
        // Set even when getBuyIntent failed, so later error reports carry this order id.
        billingId = orderId
        if (buyIntentBundle != null) {
            val responseCode = buyIntentBundle.getInt("RESPONSE_CODE")
            // A non-zero code shows a toast and notifies the server but does not call the
            // listener.
            val isHandled =  handleResponseCode(responseCode)
            if (isHandled) {
                val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")
                // Request code 1001 must match the branch in handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent?.intentSender,
                        1001, Intent(), 0, 0, 0)
            }
        }else {
            listener?.onFailure()
        }

    }

    private fun consumePurchases(
            dataList: List<String>?,
            signatureList: List<String>?
    ) {
        Log.d("GooglePlayHelper","GooglePayTag 7 consumePurchase:"+dataList+"   "+signatureList)
        // If either list is null or empty nothing is sent and the listener gets no callback.
        if (dataList != null && dataList.isNotEmpty()
                && signatureList != null && signatureList.isNotEmpty()
        ) {
            Log.d("GooglePlayHelper","GooglePayTag 8 consumePurchase")
            // The server's successList decides which tokens are consumed on the device, so a
            // purchase it rejects stays owned in the Play Store.
            fun consumeResult(result: GooglePurchaseResult) {
                Log.d("GooglePlayHelper","GooglePayTag 9 consumePurchase result:"+result)
                val successList = result.successList
                if (successList != null && successList.isNotEmpty()) {
                    for (orderModel in successList) {
                        val purchaseToken = orderModel.purchaseToken
                        billingService?.consumePurchase(3, packageName, purchaseToken)
                    }
                    listener?.onSuccess(result)
                } else {
                    listener?.onFailure()
                }
            }

            fun consumeError(throwable: Throwable) {
                listener?.onFailure()
            }

            // ResultDataHandler maps the response to a GooglePurchaseResult; it is observed on the
            // main thread, so listener callbacks run there.
            store.billingService().consumePurchase(dataList, signatureList)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { result -> consumeResult(result) }, Consumer { throwable -> consumeError(throwable) })
        }
    }

    /**
     * Fetches purchases the Play Store still lists as owned, such as ones not consumed after an
     * earlier failure, and sends them through the same verification path.
     */
    fun queryOwnedPurchases() {
        var ownedItems: Bundle? = null
        try {
            ownedItems = billingService?.getPurchases(3, packageName, "inapp", null)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        if (ownedItems != null) {
            // Any non-zero response code is dropped without notifying the listener.
            val responseCode = ownedItems!!.getInt("RESPONSE_CODE")
            if (responseCode == 0) {
                val purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
                val signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
                consumePurchases(purchaseDataList, signatureList)
            }
        }
    }

    /**
     * Leaves isConnected and billingService as they are.
     */
    fun disconnect() {
        serviceConnection?.let {
            activity.unbindService(it)
        }
    }

    /**
     * Only request code 1001 is handled, so the host activity can forward every result here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("GooglePlayHelper","GooglePayTag 4 onActivityResult:"+data+" $ request"+requestCode+"  result:"+resultCode)
        when (requestCode) {
            1001 -> {
                if (data == null) {
                    listener?.onFailure()
                } else {
                    // A missing RESPONSE_CODE defaults to 0; for example code 0 with
                    // RESULT_CANCELED still ends in onFailure.
                    val responseCode = data.getIntExtra("RESPONSE_CODE", 0)
                    if (handleResponseCode(responseCode) && resultCode == Activity.RESULT_OK) {
                        val purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA")
                        val dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE")
                        Log.d("GooglePlayHelper","GooglePayTag 6 onActivityResult:"+purchaseData+"   "+dataSignature)
                        // Wraps the single purchase in one-element lists; a null extra becomes a
                        // list holding null, which still passes the non-empty check.
                        consumePurchases(listOf(purchaseData), listOf(dataSignature))
                    } else {
                        listener?.onFailure()
                    }
                }
            }
        }
    }

    /**
     * Returns true only for 0; for example 1 shows the cancel_pay message, reports the code to the
     * server and returns false.
     */
    private fun handleResponseCode(responseCode: Int): Boolean {
        Log.d("GooglePlayHelper","GooglePayTag 5 handleGooglePlayResponseCode:"+responseCode)

        fun reportErrorMessage(errorMessage: Int) {
            ToastUtils.showError(errorMessage)

            Log.d("GooglePlayHelper","GooglePayTag 5 handleGooglePlayResponseCode:"+responseCode+"  "+billingId)
            // The server is told only when billingId is non-empty; its reply is discarded and
            // errors go to ResultErrorHandler.
            billingId?.let {
                if (it.isNotEmpty()) {
                    store.billingService().billingPayNotifyGoogleFail(it,responseCode.toString())
                            .map(ResultDataHandler())
                            .subscribe(Consumer<Any> { },
                                    Consumer<Throwable> { error -> ResultErrorHandler.handle(error) })
                }
            }
        }

        when (responseCode) {
            0 -> {
                return true
            }
            1 -> {
                reportErrorMessage(R.string.cancel_pay)
            }
            2 -> {
                reportErrorMessage(R.string.network_error)
            }
            3 -> {
                reportErrorMessage(R.string.updata_google_play_or_sign_in)
            }
            4 -> {
                reportErrorMessage(R.string.product_is_not_available)
            }
            5 -> {
                reportErrorMessage(R.string.google_play_is_not_available)
            }
            else -> {
                // Covers every code not matched above, such as 6 or 7.
                reportErrorMessage(R.string.purchase_failure)
            }
        }

        return false
    }

    /**
     * onSuccess carries the server's verification result; onFailure is the only signal for every
     * failure path.
     */
    abstract class GooglePayListenerAdapter {
        abstract fun onSuccess(result: GooglePurchaseResult)

        abstract fun onFailure()
    }
}
