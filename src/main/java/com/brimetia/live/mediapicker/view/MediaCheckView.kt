package com.brimetia.live.mediapicker.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.brimetia.live.liveshow.R

/**
 * The round check box of a picked medium: empty ring while unchecked, filled with the pick's
 * 1-based order once checked (setCheckBoxNum takes the 0-based index).
 */
class MediaCheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var isChecked: Boolean = false
        private set

    init {
        gravity = Gravity.CENTER
        resetView()
    }

    fun setCheckBoxNum(num: Int) {
        isChecked = true
        text = (num + 1).toString()
        setBackgroundResource(R.drawable.shape_media_check_checked)
    }

    fun resetView() {
        isChecked = false
        text = ""
        setBackgroundResource(R.drawable.shape_media_check_normal)
    }
}
