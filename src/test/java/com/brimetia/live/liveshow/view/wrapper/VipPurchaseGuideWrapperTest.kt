/*
 * Checks VipPurchaseGuideWrapper's membership tests against the stored local user. It also runs
 * the purchase guide against a local HttpServer that records each request path with its decoded
 * form and answers with canned success JSON. The second test opens the guide, taps WeChat pay and
 * posts a WeChat pay result with code -2. It then checks the exact billing requests, that the user
 * is still not a VIP, and that no PurchaseSuccessEvent reached onEvent. waitFor, settle and find
 * let the main looper run answers that arrive from the network.
 */
package com.brimetia.live.liveshow.view.wrapper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.BaseUrlModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.pay.event.WXEntryPayResultEvent
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.event.PurchaseSuccessEvent

@RunWith(RobolectricTestRunner::class)
class VipPurchaseGuideWrapperTest {

    /**
     * Filled by onEvent only while the test is registered on EventBus.
     */
    private val purchases = mutableListOf<PurchaseSuccessEvent>()

    @Subscribe
    fun onEvent(event: PurchaseSuccessEvent) {
        purchases.add(event)
    }

    @Test
    fun onlyVipsPassTheGateAndProPassesOnlyTheProGate() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        LocalStoreSettings.localUser.set(UserModel(id = "me"))
        assertTrue(VipPurchaseGuideWrapper.isNotVip())
        assertTrue(VipPurchaseGuideWrapper.isNotVipOrPro())
        // pro alone clears isNotVipOrPro but leaves isNotVip true.
        LocalStoreSettings.localUser.set(UserModel(id = "me", pro = true))
        assertTrue(VipPurchaseGuideWrapper.isNotVip())
        assertFalse(VipPurchaseGuideWrapper.isNotVipOrPro())
        // vip, and on the line after, annualVip, each turn the checks false.
        LocalStoreSettings.localUser.set(UserModel(id = "me", vip = true))
        assertFalse(VipPurchaseGuideWrapper.isNotVip())
        LocalStoreSettings.localUser.set(UserModel(id = "me", annualVip = true))
        assertFalse(VipPurchaseGuideWrapper.isNotVipOrPro())
    }

    @Test
    fun aNonVipGetsTheGuideAndAnUnpaidWechatOrderLeavesHimNonVip() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Synchronized because the server's handler adds entries on its own threads while the test
        // reads them.
        val asked: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        // Port 0 binds any free port, which is read back from server.address when the base URL is
        // built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val form = URLDecoder.decode(String(exchange.requestBody.readBytes()), "UTF-8")
            // A request with no form is recorded as just its path, as with pay-page. Otherwise the
            // decoded form follows, for example "id=vip1&receiptType=8".
            asked.add(if (form.isEmpty()) path else "$path $form")
            // Any other path, weixin-result included, gets an UNPAID order whose user is still not
            // a VIP.
            val data = when (path) {
                "/billing/vip/pay-page" -> """{"vipOptions":[{"name":"1个月","id":"vip1","price":30,"month":1,"day":30,
                    "iapId":"","googlePayId":"","allowanceDay":0,"perMonthPrice":"30","originPrice":30}]}"""
                "/billing/vip/create-order" -> """{"orderId":"o1","prepayId":"p1","nonceStr":"n1","timestamp":"1","sign":"s1"}"""
                else -> """{"order":{"itemId":"vip1","user":{"id":"me","vip":false},"status":"UNPAID","createTime":0,
                    "receiptType":"8"},"balance":0}"""
            }
            // Every answer is wrapped in a success envelope with the payload under data.
            val body = """{"success":true,"data":$data}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Registered before the flow starts. It is unregistered, and the server stopped, in
        // finally, so a failed assertion leaves neither behind.
        EventBus.getDefault().register(this)
        try {
            // Points the API prefix at the local server so the guide's requests reach it.
            LocalStoreSettings.baseUrl.set(BaseUrlModel(urlPrefixApi = "http://127.0.0.1:${server.address.port}/"))
            RemoteStorage.clear()
            LocalStoreSettings.localUser.set(UserModel(id = "me"))
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val wrapper = VipPurchaseGuideWrapper()
            wrapper.registerLifecycle(activity.lifecycle)

            assertTrue(VipPurchaseGuideWrapper.isNotVip())
            wrapper.showVipPurchaseDialog(activity, VipPurchaseGuideType.Nearby)
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val guide = waitFor { find(content, VipPurchaseGuidePageLayout::class.java) }
            assertNotNull(guide)

            guide!!.findViewById<View>(R.id.weChatPayLayout).performClick()
            // Waits until create-order has been recorded, then settles so that its answer is
            // handled before the pay result is posted.
            waitFor { asked.firstOrNull { it.startsWith("/billing/vip/create-order") } }
            settle()
            // Posted sticky, so a subscriber that registers after this point still receives it.
            EventBus.getDefault().postSticky(WXEntryPayResultEvent(-2))
            // Advances the main looper's clock by 3 s, which runs any delayed tasks posted in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            waitFor { asked.firstOrNull { it.startsWith("/billing/purchase/weixin-result") } }
            settle()

            // The requests must come in exactly this order. The create-order form carries the
            // option id vip1 from pay-page.
            assertEquals(listOf("/billing/vip/pay-page", "/billing/vip/create-order id=vip1&receiptType=8",
                    "/billing/purchase/weixin-result orderId=o1&code=-2"), asked.filter { it.startsWith("/billing") })
            assertTrue(VipPurchaseGuideWrapper.isNotVip())
            assertTrue(purchases.isEmpty())
        } finally {
            EventBus.getDefault().unregister(this)
            server.stop(0)
        }
    }

    /**
     * Returns null after about 5 s of wall time instead of failing, which leaves the assertion to
     * the caller.
     */
    private fun <T> waitFor(find: () -> T?): T? {
        val deadline = System.currentTimeMillis() + 5000
        var found = find()
        while (found == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            found = find()
        }
        return found
    }

    /** Lets the answer to the last request come back to the main looper. */
    private fun settle() {
        // 30 rounds of 10 ms sleep plus idling, about 300 ms in all.
        repeat(30) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth first. The view itself is checked before its children, and the first match wins.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }
}
