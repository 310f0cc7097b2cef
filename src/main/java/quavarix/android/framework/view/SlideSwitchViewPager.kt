/*
 * A ViewPager whose swiping can be switched off. While slide is false, both touch hooks return
 * false, so the pager neither intercepts nor handles touches. Setting slide back to true restores
 * normal paging.
 */
package quavarix.android.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SlideSwitchViewPager : ViewPager {

    var slide = true
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if(slide){
            super.onTouchEvent(ev)
        }else{
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if(slide){
            super.onInterceptTouchEvent(ev)
        }else{
            false
        }
    }

}
