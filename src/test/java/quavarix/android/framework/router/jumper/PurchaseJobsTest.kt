/*
 * Runs purchase flows end to end against the backend StandInRule provides: the VIP guide behind a
 * privacy switch, coin recharges from the web purchase page, and the VIP badge link. Each test
 * signs up through JobSupport, which also stores the server's constants with its urls. It then
 * opens screens and taps links, waiting for the order WeChat's SDK fails to send. WeChat's answer
 * is fed to WXPayEntryActivity, and the main looper is advanced 3 s. The assertions show that only
 * the server's order status decides the outcome: orders stay UNPAID, balance and VIP state do not
 * change, and no PurchaseSuccessEvent is posted.
 */
package quavarix.android.framework.router.jumper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.brimetia.aloapp.wxapi.WXPayEntryActivity
import com.brimetia.live.liveshow.ui.setting.activity.PrivacyActivity
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import com.brimetia.live.liveshow.view.widget.VipImageView
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.R
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.JobSupport
import quavarix.android.framework.ui.web.activity.WebActivity
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent
import stubserver.Billing
import stubserver.Order
import stubserver.StandInRule

@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest {
    /**
     * Supplies the backend whose Billing.orders each test inspects.
     */
    @get:Rule
    val standIn = StandInRule()

    /**
     * Destroys every screen the test opened, so none of them receives events from a later test.
     */
    @After
    fun closeScreens() = JobSupport.closeScreens()

    /**
     * Filled only between EventBus register and unregister calls in the tests that listen.
     */
    private val purchases = mutableListOf<PurchaseSuccessEvent>()

    @Subscribe
    fun onEvent(event: PurchaseSuccessEvent) {
        purchases.add(event)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by JobSupport.signIn from the server's constants; reading it before a sign-in throws on
     * the !!.
     */
    private val urls get() = LocalStoreSettings.constantsResult.get()!!.urlModel!!

    /**
     * Reads the text of the toast's custom view. It is null when no toast has been shown or its
     * view has no such text view.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.contentTextView)?.text?.toString()

    /** The screen shows the message (a toast arriving once the server has answered). */
    private fun assertToast(resId: Int) {
        val text = app.getString(resId)
        // waitFor returns null if the expected text never appears within its time limit. The
        // latest toast's text is then compared instead, so a failure shows what was actually
        // shown.
        assertEquals(text, JobSupport.waitFor { toastText()?.takeIf { it == text } } ?: toastText())
    }

    /** The app has handed the order to WeChat's SDK, which finds no WeChat app to send it to; the server's order. */
    private fun orderSentToWeChat(): Order {
        // The SDK logs "sendReq failed" when it cannot hand the request on; the !! fails the test
        // if that never happens within waitFor's time limit.
        JobSupport.waitFor { ShadowLog.getLogs().firstOrNull { it.msg?.contains("sendReq failed") == true } }!!
        // single() requires that exactly one order was created on the server.
        return Billing.orders.values.single()
    }

    /** WeChat (not installed here, so nothing was paid) hands its answer to the app's pay entry screen; the app asks the server 3 s later. */
    private fun weChatAnswers(code: Int) {
        val entry = JobSupport.open(WXPayEntryActivity::class.java)
        entry.onResp(PayResp().apply { errCode = code })
        // Advancing the looper 3 s runs the delayed server check that follows the entry screen's
        // onResp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun serverUser(id: String) = RemoteStorage.userService().userProfileView(id).map(ResultDataHandler()).blockingFirst().user

    private fun balance() = RemoteStorage.billingService().balance().map(ResultDataHandler()).blockingFirst().balance

    /**
     * Depth-first search for the first visible view of the type. A matching view that is not
     * visible is skipped, but if it is a ViewGroup its children are still searched.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) && view.visibility == View.VISIBLE -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun v1_aNonVipAskingForAVipPrivacySettingGetsTheGuideWithItsPrices_andItsWechatOrderEndsUnpaid() {
        val me = JobSupport.signUp(standIn, "13900000021", "Vic").user.userId()!!
        val privacy = JobSupport.open(PrivacyActivity::class.java)
        val hideDistance = privacy.findViewById<AppItemSwitchLayout>(com.brimetia.live.liveshow.R.id.hideDistanceSwitchLayout)
        // Marked pressed before the click, as a finger's tap would leave it.
        hideDistance.findViewById<Switch>(com.brimetia.live.liveshow.R.id.switchButton).apply { isPressed = true }.performClick()
        // The guide is attached somewhere under the privacy screen's decor view, so the whole tree
        // is searched.
        val guide = JobSupport.waitFor { find(privacy.window.decorView, VipPurchaseGuidePageLayout::class.java) }!!
        // The first plan, 1 month for 30 yuan.
        val price = JobSupport.waitFor { guide.findViewById<TextView>(com.brimetia.live.liveshow.R.id.totalPrice) }!!
        assertEquals("¥30", price.text.toString())
        assertEquals("30.00元/月", guide.findViewById<TextView>(com.brimetia.live.liveshow.R.id.unitPrice).text.toString())
        guide.findViewById<View>(com.brimetia.live.liveshow.R.id.weChatPayLayout).performClick()
        // Paying with WeChat from the guide must create the server's one order.
        val order = orderSentToWeChat()

        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertToast(R.string.alipay_cancel)
        assertEquals("UNPAID", order.status)
        // After a cancelled payment the switch stays off, and the user is still not VIP locally or
        // on the server.
        assertFalse(hideDistance.isChecked())
        assertTrue(VipPurchaseGuideWrapper.isNotVip())
        assertFalse(serverUser(me).vip)
    }

    @Test
    fun v2_aCoinRechargeFromTheWebPurchasePageEndsUnpaidAndTheBalanceStays() {
        JobSupport.signUp(standIn, "13900000022", "Wei")
        EventBus.getDefault().register(this)
        val page = JobSupport.openPage(urls.urlPurchasePay!!)
        // The link's itemId and payType=weixin choose the recharge item and WeChat as the payment
        // route.
        JobSupport.tapLink(page.findViewById(R.id.appWebView), "quavarix://pay?itemId=coins60&payType=weixin")
        val order = orderSentToWeChat()
        assertEquals("coins60", order.itemId)

        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertToast(R.string.alipay_cancel)
        assertEquals("UNPAID", order.status)
        // A new account's balance stays 0, and no purchase event was posted.
        assertEquals(0L, balance())
        assertTrue(purchases.isEmpty())
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun v3_theVipBadgeOnAVipsProfileOpensTheVipPage() {
        val vip = JobSupport.signUp(standIn, "13900000023", "Vera").user.userId()!!
        // Vera becomes VIP on the server, then Ann signs up last, so Ann is the one who views
        // Vera's profile.
        standIn.server.setVip(vip)
        JobSupport.signUp(standIn, "13900000024", "Ann")
        val profile = JobSupport.profileOf(standIn.server.baseUrl, vip)
        val badge = JobSupport.waitFor { find(profile.window.decorView, VipImageView::class.java) }!!
        badge.performClick()
        val page = JobSupport.next(profile, WebActivity::class.java)
        // The badge opens the VIP page url with ref=profile appended.
        assertEquals("${urls.urlVipMe}?ref=profile", shadowOf(page.findViewById<View>(R.id.appWebView) as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun wechatSayingPaidIsNotEnoughOnlyTheServersConfirmationCounts() {
        val me = JobSupport.signUp(standIn, "13900000025", "Kim").user.userId()!!
        EventBus.getDefault().register(this)
        val page = JobSupport.openPage(urls.urlPurchasePay!!)
        JobSupport.tapLink(page.findViewById(R.id.appWebView), "quavarix://pay?itemId=coins300&payType=weixin")
        orderSentToWeChat()

        // WeChat reporting success is not enough: the server's order is still unpaid, so the app
        // shows the cancel message and nothing is credited.
        weChatAnswers(BaseResp.ErrCode.ERR_OK)
        assertToast(R.string.alipay_cancel)
        assertTrue(purchases.isEmpty())
        assertEquals(0L, balance())
        assertFalse(serverUser(me).vip)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun aGooglePlayPurchaseWithoutGooglePlaySaysSoAndOrdersNothing() {
        JobSupport.signUp(standIn, "13900000026", "Lee")
        val page = JobSupport.openPage(urls.urlPurchasePay!!)
        // A googlePayId in the link selects Google Play billing, which is unavailable here, so a
        // toast says so and no server order is created.
        JobSupport.tapLink(page.findViewById(R.id.appWebView), "quavarix://pay?itemId=coins60&googlePayId=coins60.play")
        assertToast(R.string.google_play_is_not_available)
        assertTrue(Billing.orders.isEmpty())
    }
}
