/*
 * Sends a WeChat pay request built from server-signed order fields, then, when the pay result
 * event arrives, waits three seconds and asks the billing service for the order's status. startPay
 * must run first because it stores the order id that handlerPayResult needs; without a stored id
 * the result event is ignored. The query result is delivered on the main thread to a
 * WeChatPayListenerAdapter and is also shown as a toast. reset clears the stored id so later
 * events are skipped.
 */
package quavarix.android.framework.pay

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.R
import quavarix.android.framework.data.billing.result.OrderDataResult
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.pay.event.WXEntryPayResultEvent

class WechatPayHelper {

    val networkStore: RemoteStorage by lazy { RemoteStorage }

    /**
     * Set by startPay and read by handlerPayResult; null means no order is pending, so result
     * events do nothing.
     */
    private var orderId: String? = null
    // 标记支付已取消
    private var cancelled: Boolean = false

    fun startPay(
        context: Context,
        prepayId: String?,
        nonceStr: String?,
        timeStamp: String?,
        sign: String?,
        orderId: String?
    ) {
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = "YOUR_WECHAT_PARTNER_ID"
        req.packageValue = "Sign=WXPay"
        req.prepayId = prepayId
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        this.orderId = orderId
        // If no API instance comes back, the request is simply not sent and no error is reported.
        val iwxapi = RemoteStorage.getWxApi(context)
        iwxapi?.sendReq(req)
    }

    /**
     * Calls waitForResult at once, then queries after a 3000 ms delay; the Handler is bound to the
     * calling thread's Looper, so the delayed block runs on that thread.
     */
    fun handlerPayResult(event: WXEntryPayResultEvent, resultListener: WeChatPayListenerAdapter, activity: Activity) {
        orderId?.let { id ->
            resultListener.waitForResult()
            Handler().postDelayed({
                // 主动查询订单状态
                networkStore.billingService().wechatPayResult(id, event.code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(ResultDataHandler())
                    .subscribe(
                        Consumer {
                            val result = it.order
                            // valueOf throws IllegalArgumentException for a status name that
                            // PurchaseStatus does not define.
                            val status = PurchaseStatus.valueOf(result.status)
                            // Listener callbacks are skipped once the activity is destroyed, but
                            // the toast below is still shown.
                            if (isActivityAlive(activity)) {
                                resultListener.confirmResultCompleted()
                                resultListener.confirmResultSuccess(it, status)
                            }
                            when (status) {
                                PurchaseStatus.CLOSED -> ToastUtils.showError(R.string.alipay_close)
                                PurchaseStatus.UNPAID -> ToastUtils.showError(R.string.alipay_cancel)
                                PurchaseStatus.SUCCESS -> ToastUtils.showSuccess(R.string.alipay_success)
                                PurchaseStatus.WAITING_FOR_COMFIRM -> ToastUtils.showError(R.string.alipay_watting)
                            }
                        },
                        // 处理订单查询异常
                        Consumer {
                            // The error goes to the shared ResultErrorHandler when the activity is
                            // gone or when the listener returns false.
                            if (isActivityAlive(activity)) {
                                resultListener.confirmResultCompleted()
                                if (!resultListener.confirmResultError(it)) {
                                    ResultErrorHandler.handle(it)
                                }
                            } else {
                                ResultErrorHandler.handle(it)
                            }
                        }
                    )
            }, 3000)
        }
    }

    private fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isDestroyed
    }

    /**
     * Later result events are ignored until startPay stores a new id; a query already posted keeps
     * its captured id and still runs.
     */
    fun reset() {
        this.orderId = null
        cancelled = true
    }


    /**
     * Callbacks come in this order: waitForResult first, then after the query
     * confirmResultCompleted followed by either confirmResultSuccess or confirmResultError.
     */
    abstract class WeChatPayListenerAdapter {

        open fun waitForResult() {}

        abstract fun confirmResultSuccess(orderDataResult: OrderDataResult, purchaseStatus: PurchaseStatus)

        // 返回true表示已自行处理，返回false时交由ResultErrorHandler处理
        abstract fun confirmResultError(t: Throwable): Boolean

        open fun confirmResultCompleted() {}
    }

}
