/*
 * Wraps a nullable list of startup media entries with a non-null interval count.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

data class StartupMediaModel(
    val list: List<StartupMediaConfigModel>?,
    val intervalTimes: Int
) : Serializable
