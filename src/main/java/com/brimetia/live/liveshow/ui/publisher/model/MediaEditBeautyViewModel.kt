/*
 * Holds three beauty adjustment values, zero by default, and the type being adjusted; any nonzero
 * value means the beauty settings were changed.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

data class MediaEditBeautyViewModel(//美颜的模型
    var strengthValue: Int = 0,
    var whiteningValue: Int = 0,
    var reddeningValue: Int = 0,
    var currentAdjustType: BeautyType = BeautyType.Strength
) : Serializable {
    //检查美颜是否做过调整
    fun checkBeautyIsNotInitValue() = strengthValue != 0 || whiteningValue != 0 || reddeningValue != 0

}
