// Stand-in for the app's API server (see StandInServer.kt): billing. BillingService answers as an
// unpaid store: it lists goods and VIP plans and opens orders, but no payment is ever confirmed,
// so no order succeeds and no endpoint grants VIP or coins. (Gifts received in a show: Live.kt.)
package stubserver

import java.util.UUID

class Order(val id: String, val userId: String, val itemId: String, val receiptType: String) {
    var status = "UNPAID"
    val createdAt = now()
}

object Billing {
    val orders = LinkedHashMap<String, Order>()

    /** itemId, coins, price in cents */
    private val goods = listOf(listOf("coins60", 60, 600), listOf("coins300", 300, 3000), listOf("coins980", 980, 9800))

    /** id, name, months, price in yuan, the unit the purchase guide shows */
    private val vipPlans = listOf(listOf("vip1", "1 month", 1, 30), listOf("vip3", "3 months", 3, 80), listOf("vip12", "12 months", 12, 240))

    fun clear() = orders.clear()

    private fun goodsJson(g: List<Any>) = mapOf("itemId" to g[0], "amount" to g[1], "iapId" to "${g[0]}.iap", "price" to g[2],
        "name" to "${g[1]} coins", "allowance" to 0, "googlePayId" to "${g[0]}.play")

    private fun order(me: User, itemId: String, receiptType: String): Order {
        if (goods.none { it[0] == itemId } && vipPlans.none { it[0] == itemId }) throw ApiError(ErrorCode.BadRequest, "no such item")
        return Order("o" + UUID.randomUUID().toString().take(8), me.id, itemId, receiptType).also { orders[it.id] = it }
    }

    private fun mine(me: User, id: String?) = orders[id]?.takeIf { it.userId == me.id } ?: throw ApiError(ErrorCode.UserNotFound, "order not found")

    /** The payment can't be confirmed here: the order stays as it is, unpaid. */
    private fun orderResult(me: User, o: Order) = mapOf("balance" to me.coins, "order" to mapOf("itemId" to o.id,
        "user" to Store.userJson(me, me), "status" to o.status, "createTime" to o.createdAt, "receiptType" to o.receiptType,
        "purchaseItem" to (goods.firstOrNull { it[0] == o.itemId }?.let { goodsJson(it) }
            ?: mapOf("itemId" to o.itemId, "amount" to 0, "iapId" to "", "price" to 0, "name" to o.itemId, "allowance" to 0, "googlePayId" to ""))))

    private fun prepay(o: Order) = mapOf("orderId" to o.id, "prepayId" to "prepay-${o.id}", "nonceStr" to UUID.randomUUID().toString().take(16),
        "timestamp" to (now() / 1000).toString(), "sign" to "")

    fun register(r: Router) {
        r.get("/billing/balance/wallet") { req -> mapOf("balance" to Store.me(req).coins) }
        r.get("/billing/purchase/android") { req -> Store.me(req); mapOf("list" to goods.map { goodsJson(it) }) }
        r.get("/billing/vip/pay-page") { req -> Store.me(req); mapOf("vipOptions" to vipPlans.map { p ->
            mapOf("name" to p[1], "id" to p[0], "price" to p[3], "month" to p[2], "day" to 0, "iapId" to "${p[0]}.iap", "googlePayId" to "${p[0]}.play",
                "allowanceDay" to 0, "perMonthPrice" to "%.2f".format((p[3] as Int).toDouble() / (p[2] as Int)), "originPrice" to p[3])
        }) }
        r.post("/billing/purchase/weixin") { req -> prepay(order(Store.me(req), req.need("itemId"), "8")) }
        r.post("/billing/vip/create-order") { req -> prepay(order(Store.me(req), req.need("id"), req.param("receiptType") ?: "8")) }
        r.post("/billing/purchase/alipay") { req -> order(Store.me(req), req.need("itemId"), "alipay").let { mapOf("orderId" to it.id, "payInfo" to "") } }
        r.post("/billing/purchase/google-pay-order") { req -> mapOf("orderId" to order(Store.me(req), req.need("itemId"), "googlePlay").id) }
        r.post("/billing/purchase/weixin-result") { req -> Store.me(req).let { orderResult(it, mine(it, req.need("orderId"))) } }
        r.post("/billing/purchase/alipay-result") { req -> Store.me(req).let { orderResult(it, mine(it, req.need("orderId"))) } }
        r.post("/billing/pay-notify/google/consume") { req -> mapOf("successList" to emptyList<Any>(), "balance" to Store.me(req).coins) }
        r.post("/billing/pay-notify/google/fail") { req -> Store.me(req).let { mine(it, req.need("orderId")).status = "CLOSED" }; emptyMap<String, Any>() }
    }
}
