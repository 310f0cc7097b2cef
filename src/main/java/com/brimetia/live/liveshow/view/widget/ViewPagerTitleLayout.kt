package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_viewpager_title.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.formatCount
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.getTextLength
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.setViewPaddingStatusBar

class ViewPagerTitleLayout : FrameLayout {

    private var pageChangedCallBack: ((index: Int) -> Unit)? = null

    private var tabClickCallBack: ((index: Int) -> Unit)? = null

    fun getTabClickCallBack(): ((index: Int) -> Unit)? {
        return tabClickCallBack
    }

    fun setTabClickCallBack(tabClick: ((index: Int) -> Unit)?) {
        this.tabClickCallBack = tabClick
    }

    fun getPageChangedCallBack(): ((index: Int) -> Unit)? {
        return pageChangedCallBack
    }

    fun setPageChangedCallBack(pageChanged: ((index: Int) -> Unit)?) {
        this.pageChangedCallBack = pageChanged
    }

    private val textViews: MutableList<TextView> = mutableListOf()

    private val unreadTextViews: MutableList<TextView> = mutableListOf()

    constructor(context: Context) : super(context) {
        initView()
    }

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

    private fun initView() {
        appInflate(R.layout.layout_viewpager_title, true)
        setViewPaddingStatusBar(context, titleLayout)
    }

    /**
     * Read by createTextViews and setCurrentItem, so initViewPagerTitleData must run before
     * either.
     */
    private lateinit var titleStyle: TitleStyle

    fun initViewPagerTitleData(
        titleStyle: TitleStyle,
        viewPager: ViewPager,
        defaultIndex: Int
    ) {
        // Must be assigned before createTextViews, which reads textSize from it.
        this.titleStyle = titleStyle
        createTextViews(titleStyle.titles, viewPager)
        setCurrentItem(defaultIndex) // 设置默认选中
        // The listener is attached after the default highlight, so the default index never fires
        // pageChangedCallBack. Each call appends another set of tabs and another listener.
        setViewPagerOnPageChangeListener(viewPager)
    }

    private fun setViewPagerOnPageChangeListener(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The indicator works in two halves. Up to 0.5 its left end stays put and its
                // right end stretches toward the next tab. Past 0.5 its left end catches up.
                if (positionOffset > 0.5f) {
                    startPointChanged(position, positionOffset)
                } else {
                    endPointChanged(position, positionOffset)
                }
            }

            override fun onPageSelected(position: Int) {
                pageChangedCallBack?.let {
                    it.invoke(position)
                }
                setCurrentItem(position)
            }
        })
    }

    private fun createTextViews(titles: List<String>, viewPager: ViewPager) {
        titles.forEachIndexed { index, title ->
            val singleLayout = appInflate(R.layout.layout_single_title).apply {
                // The tag carries the tab index. A non-Int tag falls back to tab 0.
                tag = index
                onSingleClick {
                    val clickIndex = (it?.tag as? Int) ?: 0
                    viewPager.setCurrentItem(clickIndex)
                    tabClickCallBack?.invoke(clickIndex)
                }
            }
            val textView = singleLayout.findViewById<TextView>(R.id.singleTitleTextView).apply {
                text = title
                textSize = titleStyle.textSize
            }
            val unreadTextView =
                singleLayout.findViewById<TextView>(R.id.unreadTextView)
            textViewLinearLayout.addView(singleLayout)
            textViews.add(textView)
            unreadTextViews.add(unreadTextView)
        }
    }

    private fun setCurrentItem(index: Int) {
        textViews.forEachIndexed { textViewIndex, textView ->
            if (textViewIndex == index) {
                textView.setTextColor(titleStyle.checkedColor)
                textView.paint.isFakeBoldText = true
            } else {
                textView.setTextColor(titleStyle.unCheckedColor)
                textView.paint.isFakeBoldText = false
            }
        }
    }

    private fun getTextWidth(index: Int): Int {
        // Returns 0 past the last tab, so at the last page position + 1 contributes nothing.
        return if (index < textViews.size) textViews[index].getTextLength().toInt() else 0
    }

    private fun getSingleWidth(index: Int): Int {
        return if (index < textViews.size) {
            textViewLinearLayout.getChildAt(index).width
        } else {
            0
        }
    }

    /**
     * Sums the widths of all earlier tab containers plus this tab's own paddingStart. With
     * paddingStart 20 and earlier widths 100 and 120, index 2 starts at 240. Widths are 0 before
     * layout.
     */
    private fun getStartPoint(index: Int): Int {
        return if (index < textViews.size) {
            var startPoint: Int = textViews[index].paddingStart
            for (viewPosition in 0 until index) {
                startPoint += getSingleWidth(viewPosition)
            }
            startPoint
        } else {
            0
        }
    }

    /**
     * position 当前的页面
     * */
    private fun startPointChanged(position: Int, positionOffset: Float) {
        val currentStartPoint = getStartPoint(position)
        // Moves the left end from this tab's start across its container. At offset 0.75 with width
        // 100 it moves 50.
        val changeStartPoint = (positionOffset - 0.5f) * 2 * getSingleWidth(position)
        val lastStartPoint = currentStartPoint + changeStartPoint
        val endPoint = getStartPoint(position + 1) + getTextWidth(position + 1)
        dynamicLineView.updateView(
            startX = lastStartPoint,
            stopX = endPoint.toFloat()
        )
    }

    private fun endPointChanged(position: Int, positionOffset: Float) {
        val currentStartPoint = getStartPoint(position)
        val currentTitleWidth = getTextWidth(position)
        val nextEndPoint =
            currentStartPoint + currentTitleWidth + positionOffset * 2f * getSingleWidth(position + 1)
        dynamicLineView.updateView(
            startX = currentStartPoint.toFloat(),
            stopX = nextEndPoint
        )
    }

    /**
     * Indexes at or past the tab count are ignored. A positive count shows a 15 dp badge with the
     * formatted number, otherwise a 6 dp dot.
     */
    fun showUnreadView(index: Int, visible: Boolean, unreadCount: Int = 0) {
        if (index >= unreadTextViews.size){
            return
        }
        val unreadTextView = unreadTextViews[index]
        if (visible) {
            unreadTextView.visibility = View.VISIBLE
            if (unreadCount > 0) {
                unreadTextView.height = context.dpToPx(15)
                unreadTextView.minimumWidth = context.dpToPx(15)
                unreadTextView.text = formatCount(unreadCount)
            } else {
                unreadTextView.width = context.dpToPx(6)
                unreadTextView.height = context.dpToPx(6)
            }
            // Measured here so measuredWidth is known before the next layout pass, since the
            // margin below depends on it.
            unreadTextView.measure(
                MeasureSpec.makeMeasureSpec(context.getScreenWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(context.getScreenHeight(), MeasureSpec.AT_MOST),
            )
            unreadTextView.layoutParams = (unreadTextView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                // A badge wider than the padding gives a negative margin, e.g. padding 20 and
                // badge 45 give -25. The margin only applies when the badge sits in a
                // RelativeLayout.
                marginEnd = textViews[index].paddingStart - unreadTextView.measuredWidth
            }
        } else {
            unreadTextView.visibility = View.GONE
        }
    }
}
