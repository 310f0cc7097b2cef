/*
 * Runs a VIP purchase from price list to confirmed payment. showVipPurchaseDialog fetches the
 * prices and shows the guide dialog. A purchase click creates an order and, for WeChat, starts the
 * payment and sets `paying`. WeChat's answer comes back as a sticky WXEntryPayResultEvent, and
 * wechatPayHelper confirms it and reports to payListener. The request callbacks and that event
 * share the activity, dialog, layout and `paying` state, and onDestroy clears all of them.
 * registerLifecycle must be called, or the wrapper never subscribes to the event and no payment
 * result is ever handled.
 */
package com.brimetia.live.liveshow.view.wrapper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.brimetia.live.liveshow.sensorslog.SensorsVipLog
import com.brimetia.live.liveshow.view.widget.PayType
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.R
import quavarix.android.framework.data.billing.result.OrderDataResult
import quavarix.android.framework.data.common.model.VipPurchasePriceModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.pay.PurchaseStatus
import quavarix.android.framework.pay.WechatPayHelper
import quavarix.android.framework.pay.event.WXEntryPayResultEvent
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent
import quavarix.android.framework.view.AppDialog

/**
 * The VIP purchase guide: shows the guide pages and the VIP prices (BillingService.getVipBilling)
 * in a dialog, orders the picked price (BillingService.createOrder) and pays it through WeChat.
 * Only a paid order, as the server confirms it, makes the user VIP: the local user is replaced by
 * the order's user and PurchaseSuccessEvent is posted.
 */
class VipPurchaseGuideWrapper : LifecycleObserver {

    /**
     * Starts each WeChat payment and later turns its result into a call on payListener; onDestroy
     * resets it.
     */
    private val wechatPayHelper = WechatPayHelper()
    /**
     * Holds the price and order requests, so that onDestroy can stop their callbacks before they
     * touch a destroyed activity.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set together with guideLayout in showDialog and cleared together in dismiss and onDestroy;
     * non-null means a guide dialog is on screen.
     */
    private var dialog: AppDialog? = null
    private var guideLayout: VipPurchaseGuidePageLayout? = null
    /**
     * Set by showVipPurchaseDialog; onEvent needs it as the host for the pay result, so results
     * are dropped before the first show and after onDestroy.
     */
    private var activity: Activity? = null
    /**
     * True only from startPay until the first pay result is taken, so a result arriving when this
     * wrapper started no payment is ignored.
     */
    private var paying = false

    private val payListener = object : WechatPayHelper.WeChatPayListenerAdapter() {
        override fun confirmResultSuccess(orderDataResult: OrderDataResult, purchaseStatus: PurchaseStatus) {
            // Any other status leaves the dialog open and the user unchanged.
            if (purchaseStatus == PurchaseStatus.SUCCESS) {
                LocalStoreSettings.localUser.value = orderDataResult.order.user
                dismiss()
                EventBus.getDefault().post(PurchaseSuccessEvent())
            }
        }

        override fun confirmResultError(t: Throwable): Boolean = false
    }

    /**
     * Ties the wrapper to its screen: it hears WeChat's pay result while the screen lives, and
     * drops the dialog and requests when the screen is destroyed.
     */
    fun registerLifecycle(lifecycle: Lifecycle) {
        // A Lifecycle dispatches the events up to its current state to a newly added observer, so
        // registering after creation still runs onCreate.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // clear, unlike dispose, leaves the container usable for later requests.
        disposables.clear()
        wechatPayHelper.reset()
        guideLayout?.stopPageTurning()
        dialog?.removeFromParent()
        dialog = null
        guideLayout = null
        activity = null
    }

    /**
     * Sticky, so a result posted while this subscriber was not registered is still delivered once
     * it registers; handled on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: WXEntryPayResultEvent) {
        // Returning here leaves the sticky event in place, so it can still be delivered on a later
        // registration.
        val host = activity ?: return
        if (!paying) return
        // The flag is cleared and the sticky event removed before handling, so the same result is
        // not delivered and handled a second time.
        paying = false
        EventBus.getDefault().removeStickyEvent(event)
        wechatPayHelper.handlerPayResult(event, payListener, host)
    }

    fun showVipPurchaseDialog(context: Context, type: VipPurchaseGuideType) {
        // A context that is not, and does not wrap, an Activity shows nothing.
        val host = findActivity(context) ?: return
        activity = host
        val disposable = RemoteStorage.billingService().getVipBilling()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ options ->
                    if (!host.isFinishing) {
                        // Skipped when the activity is already finishing, since a dialog cannot be
                        // attached to it.
                        showDialog(host, type, options.vipOptions)
                    }
                }, {
                    // A failed request shows no dialog; the error goes to the shared handler with
                    // the activity.
                    ResultErrorHandler.handle(it, host)
                })
        disposables.add(disposable)
    }

    private fun showDialog(host: Activity, type: VipPurchaseGuideType, prices: List<VipPurchasePriceModel>) {
        // Replaces any guide already shown instead of stacking a second dialog.
        dismiss()
        val layout = VipPurchaseGuidePageLayout(host)
        layout.configPurchaseViewPager(type)
        layout.configPurchaseRecycler(prices)
        layout.setVipPurchaseClickListener(object : VipPurchaseGuidePageLayout.VipPurchaseClickListener {
            override fun closeClickCallBack() {
                dismiss()
            }

            override fun purchaseClickCallBack(model: VipPurchasePriceModel, payType: PayType) {
                purchase(host, model, payType)
            }
        })
        guideLayout = layout
        dialog = AppDialog.fromWindow(host.window).setContent(layout, matchWidth = true).apply {
            // Page turning is stopped again once the hide animation ends, covering hides that do
            // not go through dismiss.
            hideAnimationEnd = { layout.stopPageTurning() }
        }.show()
        SensorsVipLog.vipPurchaseCardViewScreen(getVipPurchaseSource(type))
    }

    private fun purchase(host: Activity, model: VipPurchasePriceModel, payType: PayType) {
        val disposable = RemoteStorage.billingService().createOrder(model.id, payType.type)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ order ->
                    if (payType == PayType.WeChatPay && order.prepayId != null) {
                        // Set before startPay so that the result event, whenever it arrives, is
                        // accepted.
                        paying = true
                        wechatPayHelper.startPay(host, order.prepayId, order.nonceStr, order.timestamp, order.sign, order.orderId)
                    } else {
                        // The app holds no Alipay SDK, so such an order cannot be paid here.
                        ToastUtils.showError(R.string.purchase_failure)
                    }
                }, {
                    ResultErrorHandler.handle(it, host)
                })
        disposables.add(disposable)
    }

    private fun dismiss() {
        // Page turning stops first, because the layout is released right after the hide.
        guideLayout?.stopPageTurning()
        dialog?.hide()
        dialog = null
        guideLayout = null
    }

    /**
     * Walks the wrapper chain down to an Activity. For example, a ContextThemeWrapper around an
     * activity yields that activity, while the application context ends at a base that is no
     * ContextWrapper, which gives null.
     */
    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    companion object {

        private fun localUser(): UserModel? = LocalStoreSettings.localUser.value

        /**
         * True unless the signed-in user is a VIP (monthly or annual).
         */
        fun isNotVip(): Boolean {
            val user = localUser()
            // A missing user counts as not VIP; for example, vip = false and annualVip = null also
            // gives true.
            return !(user?.vip == true || user?.annualVip == true)
        }

        /**
         * True unless the signed-in user is a VIP or a Pro.
         */
        fun isNotVipOrPro(): Boolean = isNotVip() && localUser()?.pro != true

        /**
         * The page a purchase guide of this type is reported from.
         */
        fun getVipPurchaseSource(guideType: VipPurchaseGuideType): SensorPosition = when (guideType) {
            // The `when` must cover every guide type, so a new type needs a branch here.
            VipPurchaseGuideType.VideoAvatar, VipPurchaseGuideType.MultiAvatar -> SensorPosition.EditAvatar
            VipPurchaseGuideType.Privacy -> SensorPosition.PrivacySetting
            VipPurchaseGuideType.Search -> SensorPosition.MatchFilter
            VipPurchaseGuideType.Nearby -> SensorPosition.Nearby
        }
    }
}
