package quavarix.android.framework.data.feed.model

import java.io.Serializable
import quavarix.android.framework.data.user.result.BaseRecommendContext

/**
 * The recommendation data of a post in the recommended feed, passed on to the sensor logs.
 */
data class StaggeredRecommendContext(override val context: Map<String, Any?>) : Serializable, BaseRecommendContext
