package quavarix.android.framework.data.billing.result

/**
 * 获取用户当前余额Result
 */
data class BalanceDataResult(
        val balance: Long)
