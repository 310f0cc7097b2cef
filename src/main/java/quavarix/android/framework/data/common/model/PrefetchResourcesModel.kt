package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * A resource the app downloads ahead of use, under any of its urls.
 */
data class PrefetchResourcesModel(var url: List<String> = emptyList()) : Serializable
