package com.brimetia.live.liveshow.ui.match.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.view.CustomIndicator
import com.brimetia.live.liveshow.view.adapter.BannerPagerAdapter
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

/**
 * The photo pager of a profile card: one image a page, page dots at the top, and taps on the
 * card's left or right side turning the page (MatchProfileLayout decodes the taps). With
 * recyclerStyle the pages wrap around at both ends; with autoScroll they turn by themselves.
 */
class ImageBannerLayout : RoundedFrameLayout {

    val viewPagerView = ViewPager(context)
    private val indicator = CustomIndicator(context)
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            if (autoScroll && listNum > 1) {
                if (!changeAnimationRight()) viewPagerView.currentItem = 0
                postDelayed(this, AUTO_SCROLL_DELAY)
            }
        }
    }

    var autoScroll = false
        set(value) {
            field = value
            removeCallbacks(autoScrollRunnable)
            if (value) postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
        }
    var recyclerStyle = true

    var imageModelList: List<ImageModel> = listOf()
        set(value) {
            field = value
            // A new adapter each time: BannerPagerAdapter rebinds its cached pages by index.
            viewPagerView.adapter = BannerPagerAdapter().apply { imageModelList = value }
            indicator.setPagerCount(value.size)
            indicator.visibility = View.GONE
        }

    val listNum: Int
        get() = imageModelList.size

    val currentItemPosition: Int
        get() = viewPagerView.currentItem

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addView(viewPagerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { topMargin = dpToPx(context, 8) })
        indicator.visibility = View.GONE
        viewPagerView.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (indicator.getPagerCount() > 1) indicator.updateCurrentPager(position)
                pageChangeListener?.onPageSelected(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }
        })
    }

    /**
     * Rounds the top corners with the first radius and the bottom ones with the second.
     */
    fun setBannerCorner(topRadius: Float, bottomRadius: Float) {
        setCornerRadius(topRadius, topRadius, bottomRadius, bottomRadius)
    }

    fun setPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pageChangeListener = listener
    }

    /**
     * The dots show only when there is more than one page.
     */
    fun setTopIndicatorVisible() {
        indicator.visibility = if (listNum > 1) View.VISIBLE else View.GONE
    }

    /**
     * Back to the first page, sliding there when smoothScroll is set.
     */
    fun setCurrentPosition(smoothScroll: Boolean) {
        viewPagerView.setCurrentItem(0, smoothScroll)
    }

    /**
     * Turns to the previous page; false when there is none (the first page without recyclerStyle).
     */
    fun changeAnimationLeft(): Boolean {
        val position = currentItemPosition
        return when {
            position > 0 -> { viewPagerView.setCurrentItem(position - 1, false); true }
            recyclerStyle && listNum > 1 -> { viewPagerView.setCurrentItem(listNum - 1, false); true }
            else -> false
        }
    }

    /**
     * Turns to the next page; false when there is none (the last page without recyclerStyle).
     */
    fun changeAnimationRight(): Boolean {
        val position = currentItemPosition
        return when {
            position < listNum - 1 -> { viewPagerView.setCurrentItem(position + 1, false); true }
            recyclerStyle && listNum > 1 -> { viewPagerView.setCurrentItem(0, false); true }
            else -> false
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoScrollRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val AUTO_SCROLL_DELAY = 3000L
    }
}
