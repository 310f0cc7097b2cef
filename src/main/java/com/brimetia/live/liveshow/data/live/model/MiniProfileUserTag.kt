/*
 * Holds one tag whose icon, color and text may each be null.
 */
package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel

data class MiniProfileUserTag constructor(
        val icon: ImageModel?,
        val color: String?,
        val text: String?
) {

}
