package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

data class NvsImageSpecialEffectModel(//images的特效模型
    var confirmedFilter: FilterViewModel,
    var beauty: MediaEditBeautyViewModel,//美颜的模型
    var brightness: Int = 50,//亮度 默认为50
    var contrast: Int = 50,//对比度 默认为50
    var sharpen: Int = 0//锐化 默认为0
) : Serializable {
    /**
     * Edited means any field differs from its default: brightness and contrast start at 50,
     * sharpen at 0; change these checks if defaults change.
     */
    fun imageEffectIsEdited() = confirmedFilter.checkFilterTypeIsNotOriginalImage() ||//检查类型不是原始的图片
            beauty.checkBeautyIsNotInitValue() ||//检查美颜是没有初始化的值
            checkBrightnessIsEdited() ||//检查亮度是否被修改过
            checkContrastIsEdited() ||//检查对比度是否被修改过
            checkSharpenIsEdited()//检查锐化是否被修改过

    fun checkBrightnessIsEdited() = brightness != 50//检查亮度是否被修改过

    fun checkContrastIsEdited() = contrast != 50//检查对比度是否被修改过

    fun checkSharpenIsEdited() = sharpen != 0//检查锐化是否被修改过
}
