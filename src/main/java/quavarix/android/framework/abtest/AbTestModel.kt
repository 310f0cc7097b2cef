package quavarix.android.framework.abtest

import androidx.annotation.Keep

/**
 * @param traceId ab 唯一标识id
 * @param code ab 测试的 code
 * @param group ab 组的名字
 * @param config ab 中的配置，某些情况会为null
 * @param requestId 请求id
 */
@Keep
data class AbTestModel(
        val traceId: String,
        val code: String,
        val config: String?,
        val group: String,
        val requestId: String?,
)
