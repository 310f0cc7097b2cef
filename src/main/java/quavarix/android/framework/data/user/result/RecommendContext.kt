/*
 * Holds recommendation tracking fields read by Gson and exposes them as a snake_case key map
 * through the BaseRecommendContext context property.
 */
package quavarix.android.framework.data.user.result

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RecommendContext(
    val retrieveId: String?,
    val isRecommendation: Boolean?,
    val sceneId: String?,
    val logId: String?,
    val strategyId: String?,
    val currentModuleSort: String?,
    val expId: String,
    val relationship: String?,
    val chatType: String?,
    @SerializedName("first_time_onway_dynamic")
    var firstPostMessage: Boolean?
) : Serializable, BaseRecommendContext {

    /**
     * Builds a new map on every read, so edits to one result never reach later reads; null fields
     * stay as keys with null values.
     */
    override val context: Map<String, Any?> get() {
        val map = mutableMapOf<String, Any?>()
        with(map) {
            put("retrieve_id", retrieveId)
            put("is_recommendation", isRecommendation)
            put("scene_id", sceneId)
            put("log_id", logId)
            put("strategy_id", strategyId)
            put("current_module_sort", currentModuleSort)
            put("exp_id", expId)
            put("relationship", relationship)
            put("chat_type", chatType)
            // This map key is set here on its own and does not follow the field's Gson name.
            put("is_first_oneway_dynamic", firstPostMessage)
        }
        return map
    }

}
