/*
 * Holds two rank fields, a level string and two VIP flags, all nullable.
 */
package quavarix.android.framework.data.user.result

data class UserRankResult(
    val rank1: String?,
    val rank2: Int?,
    val rank2Level: String?,
    val vip: Boolean?,
    val annualVip: Boolean?
)
