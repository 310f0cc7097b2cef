/*
 * Extends the switch row with an image placed just after the title text. Each constructor lets the
 * parent inflate the layout and apply the attributes first. It then calls its own no-argument
 * initView, which measures the title to position the image and adds the image as an extra child of
 * the frame. showVipImageView switches the image on or off afterwards.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.dp
import quavarix.android.framework.extension.screenWidth

class AppItemVipSwitchLayout : AppItemSwitchLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private var vipImageView: ImageView? = null

    fun initView() {
        // Measures the title before any layout pass, bounded by the screen width and 44 dp, so
        // that its width can be read at once.
        findViewById<TextView>(R.id.titleTextView).measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth(context), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(dp(context, 44), View.MeasureSpec.AT_MOST))
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Start margin is the title width plus 20 dp; for example, a 100 px title at density 2
        // gives 100 + 40 = 140 px. It is computed only here.
        layoutParams.marginStart = findViewById<TextView>(R.id.titleTextView).measuredWidth + dp(context, 20)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        val imageView = ImageView(context)
        imageView.setImageResource(R.mipmap.aplus_logo)
        imageView.layoutParams = layoutParams
        vipImageView = imageView
        addView(vipImageView)
    }

    fun showVipImageView(isShow: Boolean) {
        // GONE removes the image from the layout, so it takes no space when hidden.
        vipImageView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
