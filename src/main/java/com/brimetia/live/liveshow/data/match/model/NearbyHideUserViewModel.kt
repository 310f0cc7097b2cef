/*
 * Pairs an image with a distance string, and neither field may be null.
 */
package com.brimetia.live.liveshow.data.match.model

import quavarix.android.framework.data.common.model.ImageModel

data class NearbyHideUserViewModel(val image: ImageModel,//图片
                                   val distance: String//距离
)
