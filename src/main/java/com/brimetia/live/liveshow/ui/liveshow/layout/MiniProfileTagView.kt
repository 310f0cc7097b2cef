/*
 * Displays one profile tag inside a horizontal LinearLayout, either as a full image badge or as
 * text with an optional leading icon and a coloured rounded outline. The constructors inflate the
 * layout and set default margins. config then picks a mode based on which tag fields are null, and
 * resizes the child views to match. config reads container.height, so the container must already
 * be measured when it is called.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.MiniProfileUserTag
import kotlinx.android.synthetic.main.layout_mini_profile_tag.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.view.AHImageView

class MiniProfileTagView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_mini_profile_tag, true)
        // These default params assume a LinearLayout parent. config may replace them with
        // fixed-size params in image mode.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
            setMargins(context.dpToPx(2), 0, context.dpToPx(2), 0)
        }
    }

    fun config(miniProfileTag: MiniProfileUserTag, container: ViewGroup) {
        // Image-only mode applies only when the tag has an icon but neither a colour nor text.
        // Every other combination falls through to the text layout.
        if (miniProfileTag.color == null && miniProfileTag.text == null && miniProfileTag.icon != null) {
            // icon background
            val borderWidth = context.dpToPx(1)
            // 根据容器的高度来自适应宽度
            val totalWidth = ((miniProfileTag.icon.width.toFloat() / miniProfileTag.icon.height) * container.height).toInt()
            // Both sides shrink by twice borderWidth. For example, a 120×40 icon in a 30px
            // container gives totalWidth 90, and if 1dp is 1px the badge is 88×28.
            layoutParams = LinearLayout.LayoutParams(totalWidth - borderWidth * 2, container.height - borderWidth * 2).apply {
                gravity = Gravity.CENTER_VERTICAL
                setMargins(context.dpToPx(2), 0, context.dpToPx(2), 0)
            }
            // The background image copies this view's computed size so that it fills the badge
            // exactly.
            backgroundImageView.layoutParams.width = layoutParams.width
            backgroundImageView.layoutParams.height = layoutParams.height
            backgroundImageView.visibility = View.VISIBLE
            backgroundImageView.appLoad(miniProfileTag.icon)
            iconImageView.visibility = View.GONE
            textView.visibility = View.GONE
        } else {
            if (miniProfileTag.icon != null) {
                iconImageView.appLoad(miniProfileTag.icon)
                iconImageView.visibility = View.VISIBLE
            } else {
                // Without an icon, the text gets 8dp side margins. The params object exists only
                // to be assigned to textView inside apply.
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(context.dpToPx(8), 0, context.dpToPx(8), 0)
                    gravity = Gravity.CENTER_VERTICAL
                    textView.layoutParams = this
                }
            }
            textView.text = miniProfileTag.text
            if (miniProfileTag.color != null) {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
                val color = Color.parseColor(miniProfileTag.color)
                textView.setTextColor(color)
                // The same colour tints the text and a 1dp outline with 5dp rounded corners.
                background = GradientDrawable().apply {
                    cornerRadius = context.dpToPx(5).toFloat()
                    setStroke(context.dpToPx(1), color)
                }
            }
        }
    }
}
