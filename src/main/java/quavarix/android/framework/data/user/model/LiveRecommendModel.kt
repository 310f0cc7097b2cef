/*
 * Holds one live recommendation's user, timing, position, tag and type.
 */
package quavarix.android.framework.data.user.model

/**
 * Unlike the two models above, this one is not Serializable; tag is its only nullable property.
 */
data class LiveRecommendModel(val user: UserModel
                                   , val startTime: Long
                                   , val endTime: Long
                                   , val creatTime: Long
                                   , val position: Int
                                   , val tag: String?
                                   ,val type: String)
