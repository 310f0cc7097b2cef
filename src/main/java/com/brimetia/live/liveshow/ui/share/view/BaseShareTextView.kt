/*
 * Base text view for share-menu items: the constructor taking isLightModel applies the shared item
 * styling, while the attribute-set constructors leave styling to XML.
 */
package com.brimetia.live.liveshow.ui.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import quavarix.android.framework.extension.dpToPx

/**
 *
 * 分享Menu中的item
 */
open class BaseShareTextView : AppCompatTextView {

    /**
     * context!! throws on a null context.
     */
    constructor(context: Context?, isLightModel: Boolean) : super(context!!) {
        this.initView(isLightModel)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    )

    /**
     * Pixel values converted from 5dp and 15dp; JvmName renames the generated getters so they do
     * not clash with the explicit getThirdPartyPadding and getOptionalActionPadding functions.
     */
    @get:JvmName("thirdPartyPaddingPx") val thirdPartyPadding = context.dpToPx(5)
    @get:JvmName("optionalActionPaddingPx") val optionalActionPadding = context.dpToPx(15)
    fun getThirdPartyPadding() = thirdPartyPadding
    fun getOptionalActionPadding() = optionalActionPadding

    /**
     * Sets 5dp spacing between text and compound drawable, centres the text horizontally and uses
     * a 10sp size; the text color follows the mode.
     */
    private fun initView(isLightModel: Boolean) {
        compoundDrawablePadding = context.dpToPx(5)
        gravity = Gravity.CENTER_HORIZONTAL
        textSize = 10f
        if (isLightModel) {
            setTextColor(0xFF404040.toInt())
        } else {
            setTextColor(0xFFFFFFFF.toInt())
        }
    }
}
