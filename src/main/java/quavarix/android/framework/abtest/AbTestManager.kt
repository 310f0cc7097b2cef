/*
 * Holds A/B test models in one shared map keyed by code, which configAbTestCodeMap fills and
 * persists and the joined id getters read.
 */
package quavarix.android.framework.abtest

import quavarix.android.framework.sensorslog.SensorsRegisterSuperProperties
import quavarix.android.framework.storage.LocalStoreSettings

object AbTestManager {

    @JvmField
    val abTestCodeMap: MutableMap<String, AbTestModel> = mutableMapOf()

    fun configAbTestCodeMap(result: AbTestModelListResult?) {
        // A null result or list returns before saving or registering; a repeated code keeps the
        // last model.
        val list = result?.list ?: return
        list.forEach {
            abTestCodeMap[it.code] = it
        }
        val abCodeModelListResult = result
        LocalStoreSettings.abTestModelResult.set(abCodeModelListResult)
        SensorsRegisterSuperProperties.registerAbTestSuperProperties()
    }

    val jointTraceId get() = abTestCodeMap.values.map { it.traceId }.joinToString(",")

    val jointRequestId get() = abTestCodeMap.values.map { it.requestId }.joinToString(",")

    fun getAbTestCodeMap() = abTestCodeMap

    fun clearAbTestCodeMap() = abTestCodeMap.clear()

}
