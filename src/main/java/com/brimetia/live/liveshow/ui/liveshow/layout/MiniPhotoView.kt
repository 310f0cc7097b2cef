/*
 * Full-screen photo pager for the mini profile: a ViewPager backed by MiniPhotoPagerAdapter, with
 * a PagerIndicatorLayout kept in step with it. initView passes each page selection to both the
 * adapter and the indicator. setDataList adds feed items to the adapter's list and resizes the
 * indicator to match.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.MiniProfilePopularFeed
import com.brimetia.live.liveshow.ui.liveshow.adapter.MiniPhotoPagerAdapter
import com.brimetia.live.liveshow.ui.liveshow.profile.MiniProfileData
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.view.PagerIndicatorLayout

class MiniPhotoView : FrameLayout {

    val adapter = MiniPhotoPagerAdapter()
    private var miniProfileData: MiniProfileData? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Only this constructor stores a MiniProfileData; the XML constructors leave it null.
     */
    constructor(context: Context, miniProfileData: MiniProfileData) : super(context) {
        this.miniProfileData = miniProfileData
        initView()
    }

    fun initView() {
        this.appInflate(R.layout.layout_mini_photo_view, true)
        // Top padding equal to the status bar height keeps the pager content below the status bar.
        findViewById<RelativeLayout>(R.id.miniPhotoViewContainer).setPadding(
            0,
            context.getStatusBarHeight(), 0, 0
        )
        findViewById<ViewPager>(R.id.photoPager)?.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Each selection goes to the adapter and moves the indicator to the same index, so
                // both follow the visible page.
                override fun onPageSelected(position: Int) {
                    this@MiniPhotoView.adapter.selected(position)
                    this@MiniPhotoView.findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setCurrentPager(
                        position
                    )
                }
            })
        }
        findViewById<ViewPager>(R.id.photoPager).adapter = adapter
        findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setPagerCount(1)
    }

    /**
     * Items are appended to whatever the adapter already holds, so two calls with 3 items each
     * leave 6 pages and an indicator count of 6.
     */
    fun setDataList(list: List<MiniProfilePopularFeed>) {
        adapter.dataList.apply {
            addAll(list)
        }
        // The indicator is shown only when there are at least two pages; with 0 or 1 pages it is
        // GONE.
        findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).visibility =
            if (adapter.dataList.size > 1) View.VISIBLE else View.GONE
        findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setPagerCount(adapter.dataList.size)
        // The pager picks up the new item count only after this notification, so the call has to
        // come after the list is updated.
        adapter.notifyDataSetChanged()
    }
}
