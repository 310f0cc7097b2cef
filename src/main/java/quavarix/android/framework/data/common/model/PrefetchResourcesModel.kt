package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * A resource the app downloads ahead of use, under any of its urls; key names it (its file name).
 */
data class PrefetchResourcesModel(var key: String = "", var url: List<String> = emptyList()) : Serializable
