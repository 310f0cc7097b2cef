/*
 * Nearby user entry: annualVip and distance are vars with defaults, so they can be set after
 * construction while the other fields stay fixed.
 */
package com.brimetia.live.liveshow.data.match.model

import quavarix.android.framework.data.common.model.ImageModel

data class NearbyUserModel(val id: String?,//用户ID
                           val vip: Boolean,//是否VIP
                           var annualVip: Boolean = false,
                           val avatarImage: ImageModel,//头像
                           val name: String?,//姓名
                           var distance: String? = null//距离
)
