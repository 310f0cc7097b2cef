package quavarix.android.framework.data.user.model

import java.io.Serializable

/**
 * A match filter: a Range between minValue and maxValue, or a Checkbox over valueList, whose
 * labels labelMap gives.
 */
data class MatchFilterModel(
    val key: String,
    val name: String?,
    val type: MatchFilterType?,
    val unit: String?,
    val minValue: Int = 0,
    val maxValue: Int = 0,
    val defaultMin: Int = 0,
    val defaultMax: Int = 0,
    val valueList: List<String>?,
    val labelMap: Map<String, String>?
) : Serializable {

    enum class MatchFilterType(val type: String) {
        Range("range"),
        Checkbox("checkbox")
    }
}
