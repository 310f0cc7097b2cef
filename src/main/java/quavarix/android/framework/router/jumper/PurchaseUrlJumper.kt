/*
 * jump picks the payment path from the uri's query. Google Play goes through a GooglePlayHelper
 * that is kept across calls. WeChat registers this object on EventBus so it can hear
 * WXEntryPayResultEvent later. Both paths first ask BillingService for an order, unwrap it with
 * ResultDataHandler on the main thread, and pass failures to ResultErrorHandler with the activity
 * as context. The host must forward onActivityResult for a Google Play purchase to finish.
 * onDestroy, run as a lifecycle observer, disconnects the helper, resets WeChat, unregisters and
 * drops the activity.
 */
package quavarix.android.framework.router.jumper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.ActivityResultObserver
import quavarix.android.framework.R
import quavarix.android.framework.data.billing.result.GooglePurchaseResult
import quavarix.android.framework.data.billing.result.OrderDataResult
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.pay.GooglePlayHelper
import quavarix.android.framework.pay.PurchaseStatus
import quavarix.android.framework.pay.WechatPayHelper
import quavarix.android.framework.pay.event.WXEntryPayResultEvent
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent

/**
 * quavarix://pay?itemId=...&payType=weixin, or &googlePayId=... for Google Play (the default):
 * a web page's purchase. The server makes the order, the payment app takes the money, and the
 * server confirms it; a confirmed purchase posts PurchaseSuccessEvent.
 */
class PurchaseUrlJumper : IUrlJumper, LifecycleObserver, ActivityResultObserver {

    /**
     * Set on each jump and cleared on destroy. onEvent needs it because WeChat's answer arrives
     * later with no context of its own.
     */
    private var activity: Activity? = null
    /**
     * Made on the first Google Play purchase and reused after that. It stays null while Google
     * Play is unavailable.
     */
    private var googlePlayHelper: GooglePlayHelper? = null
    private val wechatPayHelper = WechatPayHelper()

    /**
     * A context that is not an Activity, or a missing itemId, ends the request without any
     * message.
     */
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        val activity = context as? Activity ?: return
        val itemId = uri.getQueryParameter("itemId") ?: return
        this.activity = activity
        if (uri.getQueryParameter("payType") == "weixin") {
            payByWechat(activity, itemId)
        } else {
            // On the Google Play path, a missing googlePayId also returns silently, before any
            // order is made or the activity is used.
            payByGooglePlay(activity, itemId, uri.getQueryParameter("googlePayId") ?: return)
        }
    }

    private fun payByGooglePlay(activity: Activity, itemId: String, googlePayId: String) {
        // When create gives null nothing is stored, so the next purchase tries create again.
        val helper = googlePlayHelper ?: GooglePlayHelper.create(activity)
        if (helper == null) {
            ToastUtils.showError(R.string.google_play_is_not_available)
            return
        }
        googlePlayHelper = helper
        // The listener is replaced on every purchase, so only the latest purchase hears the
        // result.
        helper.listener = object : GooglePlayHelper.GooglePayListenerAdapter() {
            override fun onSuccess(result: GooglePurchaseResult) {
                EventBus.getDefault().post(PurchaseSuccessEvent())
            }

            override fun onFailure() {
                ToastUtils.showError(R.string.purchase_failure)
            }
        }
        // The server's order id is passed to launchPurchase only once the helper has connected.
        RemoteStorage.billingService().billingPurchaseGooglePlay(itemId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ order ->
                    helper.connect(activity) { helper.launchPurchase(googlePayId, order.orderId) }
                }, { ResultErrorHandler.handle(it, activity) })
    }

    private fun payByWechat(activity: Activity, itemId: String) {
        // The check lets repeated WeChat purchases reuse one registration, since EventBus does not
        // allow registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        RemoteStorage.billingService().billingPurchaseWeChat(itemId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    wechatPayHelper.startPay(activity, it.prepayId, it.nonceStr, it.timestamp, it.sign, it.orderId)
                }, { ResultErrorHandler.handle(it, activity) })
    }

    /**
     * WeChat's answer, passed on by its entry activity; the order's state is then asked of the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXEntryPayResultEvent) {
        val activity = activity ?: return
        wechatPayHelper.handlerPayResult(event, object : WechatPayHelper.WeChatPayListenerAdapter() {
            override fun confirmResultSuccess(orderDataResult: OrderDataResult, purchaseStatus: PurchaseStatus) {
                // Only a SUCCESS status posts the event. Any other confirmed status ends silently.
                if (purchaseStatus == PurchaseStatus.SUCCESS) {
                    EventBus.getDefault().post(PurchaseSuccessEvent())
                }
            }

            override fun confirmResultError(t: Throwable): Boolean = false
        }, activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googlePlayHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only a connected helper is disconnected.
        googlePlayHelper?.takeIf { it.isConnected }?.disconnect()
        wechatPayHelper.reset()
        EventBus.getDefault().unregister(this)
        // With the activity dropped, a WeChat event that arrives late stops at onEvent's early
        // return.
        activity = null
    }
}
