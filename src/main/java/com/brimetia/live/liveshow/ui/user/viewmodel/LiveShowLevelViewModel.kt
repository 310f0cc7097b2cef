/*
 * Carries optional level text and icon, each null unless supplied.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.common.model.ImageModel

data class LiveShowLevelViewModel(
        var actorLevelInfo: String? = null,
        var levelIcon: ImageModel? = null
)
