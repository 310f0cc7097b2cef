package quavarix.android.framework.data.user.model

import java.io.Serializable

// 用户标签model
data class UserTagModel(

    var tagAnchorX: Double,

    var tagAnchorY: Double,

    var tagCenterX: Double,

    var tagCenterY: Double,

    var tagUserId: String?,

    val tagUser: UserModel?,

    var tagUserName: String? = null
) : Serializable
