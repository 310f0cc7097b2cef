/*
 * Builds a row of equal-width text tabs and keeps it in step with a ViewPager. configTab creates
 * one TextView per title and wires two directions: a tab click moves the pager, and page changes
 * drive the slide indicator and recolour the selected tab through fillCheckView. checkView is the
 * state both paths share, holding the tab currently drawn in the selected colour.
 */
package com.brimetia.live.liveshow.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_aloha_tab.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

class AlohaTabLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_aloha_tab, true)
    }

    /**
     * It receives the page index from onPageSelected, so it fires for swipes as well as tab
     * clicks.
     */
    var pageLiveTabClickLoggerListener: ((Int) -> Unit)? = null

    @SuppressLint("CheckResult")
    fun configTab(tabValue: List<String>, viewPager: ViewPager, defaultTabPosition: Int = 0) {
        tabContainerLayout.removeAllViews()
        // A weightSum equal to the tab count, with weight 1 on each tab, gives every tab the same
        // share; three titles each get a third of the width.
        tabContainerLayout.weightSum = tabValue.size.toFloat()
        val textViewList = mutableListOf<TextView>()

        tabValue.forEachIndexed { index, title ->
            val textView = TextView(context)
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            params.weight = 1f
            textView.layoutParams = params
            textView.gravity = Gravity.CENTER

            textView.text = title
            textView.textSize = 13f
            textView.paint?.isFakeBoldText = true

            textView.setTextColor(0xFFA9AD91.toInt())

            textView.onSingleClick {
                if (it is TextView) {
                    // The tab is highlighted at once, and the smooth scroll then triggers
                    // onPageSelected, which selects the same view again.
                    fillCheckView(it)
                }
                viewPager.setCurrentItem(index, true)
            }

            tabContainerLayout.addView(textView)

            textViewList.add(textView)

            // This only colours the default tab; the pager's current item is left unchanged.
            if (index == defaultTabPosition) {
                fillCheckView(textView)
            }
        }


        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                slideTabLineView.slide(positionOffset, position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                pageLiveTabClickLoggerListener?.invoke(position)
                // getChildAt returns null for a position with no tab, and fillCheckView ignores
                // anything that is not a TextView.
                val textView = tabContainerLayout.getChildAt(position)
                fillCheckView(textView)
            }
        })
    }

    private var checkView: TextView? = null
    /**
     * The previous tab is restored to the unselected colour before the new one gets the selected
     * colour, so at most one tab is highlighted.
     */
    fun fillCheckView(newCheckView: View) {
        if (newCheckView is TextView) {
            checkView?.setTextColor(0xFFA9AD91.toInt())
            checkView?.invalidate()

            checkView = newCheckView
            checkView?.setTextColor(0xFF404040.toInt())
            checkView?.invalidate()
        }
    }
}
