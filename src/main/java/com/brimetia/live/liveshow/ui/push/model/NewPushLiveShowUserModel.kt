/*
 * Describes one anchor user: ids, VIP flags, avatar, label and names.
 */
package com.brimetia.live.liveshow.ui.push.model

import quavarix.android.framework.data.common.model.ImageModel

class NewPushLiveShowUserModel(
        var userId: String? = null,
        var vip: Boolean = false,
        var annualVip: Boolean = false,
        var avatarImage: ImageModel?,
        val label: String? = null,
        private var id: String? = null,
        val name: String? = null,
        val nickname: String? = null
)
