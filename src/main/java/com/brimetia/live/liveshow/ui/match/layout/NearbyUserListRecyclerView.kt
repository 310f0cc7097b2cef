/*
 * A RecyclerView that stops intercepting once a touch moves mostly sideways past the system touch
 * slop, so a horizontal drag goes to its children. Every other touch is left to RecyclerView's own
 * interception.
 */
package com.brimetia.live.liveshow.ui.match.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class NearbyUserListRecyclerView : RecyclerView {
  private var startX: Float = 0f
  private var startY: Float = 0f

  private var mTouchSlop = 0

  constructor(context: Context) : super(context) {
    mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop


  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    when (ev?.action) {
      MotionEvent.ACTION_DOWN -> {
        startX = ev.x
        startY = ev.y
      }
      MotionEvent.ACTION_MOVE -> {
        val endX = ev.x
        val endY = ev.y
        val distanceX = abs(endX - startX)
        val distanceY = abs(endY - startY)
        // Both distances are measured from the down point. With a slop of 8, a move of dx=20 and
        // dy=5 returns false.
        if (distanceX > mTouchSlop && distanceX > distanceY) {
          ///水平滑动不拦截
          return false
        }
      }
      else -> {

      }
    }
    return super.onInterceptTouchEvent(ev)
  }

}
