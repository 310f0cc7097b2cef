package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate

/**
 * The delete target shown while an image is dragged: its icon grows as the image comes nearer,
 * and it turns red with "release to delete" once the image is over it.
 */
class ImageDragDeleteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        appInflate(R.layout.layout_image_drag_delete_button, true)
        configDeleteTextAndImageBackground(false)
    }

    /** dy: how far (px) the image was dragged down; the icon grows up to 1.5 times over its own height. */
    fun configDeleteImageSize(dy: Float) {
        val icon = findViewById<ImageView>(R.id.dragDeleteImageView)
        val scale = 1f + (dy / (icon.height.takeIf { it > 0 } ?: 1) / 2f).coerceIn(0f, 0.5f)
        icon.scaleX = scale
        icon.scaleY = scale
    }

    fun configDeleteTextAndImageBackground(isInDeleteArea: Boolean) {
        findViewById<TextView>(R.id.dragDeleteTextView).setText(if (isInDeleteArea) R.string.release_to_delete else R.string.drag_here_to_delete)
        setBackgroundColor(if (isInDeleteArea) 0xFFFC5252.toInt() else 0xB3000000.toInt())
    }
}
