package quavarix.android.framework.abtest

import androidx.annotation.Keep

/**
 * 一个最基本的包装类
 */
@Keep
data class AbTestModelListResult(
        val list:List<AbTestModel>?
)
