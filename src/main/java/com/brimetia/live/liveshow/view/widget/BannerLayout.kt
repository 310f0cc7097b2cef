/*
 * Builds its children in code: a ViewPager filling the frame, backed by BannerPagerAdapter, and a
 * CustomIndicator over its bottom edge. setImageModelList replaces the adapter's images, resizes
 * the indicator and returns to the first page. Page changes move the indicator, and taps go to the
 * listener kept on the adapter.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.view.CustomIndicator
import com.brimetia.live.liveshow.view.adapter.BannerPagerAdapter
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.extension.dpToPx

/**
 * A paged banner: one image per page, with page dots at the bottom. A tap reports the page index.
 */
class BannerLayout : FrameLayout {

    /**
     * These are declared above init so that they already exist when init adds them as children.
     */
    private val bannerAdapter = BannerPagerAdapter()
    private val viewPager = ViewPager(context)
    private val indicator = CustomIndicator(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dpToPx(context, 8) })
        viewPager.adapter = bannerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // With one page or none the indicator is left as it is.
                if (indicator.getPagerCount() > 1) indicator.updateCurrentPager(position)
            }
        })
    }

    fun setImageModelList(list: List<ImageModel>) {
        bannerAdapter.imageModelList = list
        bannerAdapter.notifyDataSetChanged()
        indicator.setPagerCount(list.size)
        // A new list always starts again from its first image.
        viewPager.currentItem = 0
    }

    fun setListener(listener: (position: Int) -> Unit) {
        // The adapter calls this with the index of the tapped page.
        bannerAdapter.listener = listener
    }
}
