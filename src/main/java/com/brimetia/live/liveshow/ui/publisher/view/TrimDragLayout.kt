/*
 * Lets a drag pan this layout's content along its longer axis, keeping the offset within half the
 * difference between width and height on either side of zero. A GestureDetector built in initView
 * gets each touch from onTouchEvent unless disableTrimDrag(true) was called, and its onScroll
 * turns finger movement into scrollBy calls; resetScrollDistance puts the offset back to zero.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class TrimDragLayout : FrameLayout {

  private var gestureDetector: GestureDetector? = null
  /**
   * When true, touches go to FrameLayout's own handling and the current scroll offset stays where
   * it is.
   */
  private var disableTrimDrag: Boolean = false

  constructor(context: Context): super(context) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
    initView()
  }

  private fun initView() {
    gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
      // Returning true claims the down event so the detector keeps passing the following moves to
      // onScroll.
      override fun onDown(e: MotionEvent?): Boolean {
        return true
      }

      override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {

        // Bails out only when both sides are non-positive; a square view matches neither branch
        // below and never scrolls.
        if (width <= 0 &&  height <= 0) {
          return false
        }

        if (width < height) {
          // 纵向滚动
          val scrollDistance = (height - width) / 2
          // Example: width 300 and height 500 give a limit of 100; with scrollY 90 and distanceY
          // 20 the full step would reach 110, so the else branch scrolls only the remaining 10.
          if (Math.abs(scrollY + distanceY) < scrollDistance) {
            scrollBy(0, distanceY.toInt())
          } else {
            var lastDistance = Math.abs(scrollY)
            if (lastDistance < scrollDistance) {
              var lastChangeDistance = Math.min(scrollDistance - lastDistance, abs(distanceY).toInt())
              lastChangeDistance = if (distanceY > 0) lastChangeDistance else -lastChangeDistance
              scrollBy(0, lastChangeDistance)
            }
          }

        } else if (width > height) {
          // 横向滚动
          val scrollDistance = (width - height) / 2
          if (Math.abs(scrollX + distanceX) < scrollDistance) {
            scrollBy(distanceX.toInt(), 0)
          } else {
            var lastDistance = Math.abs(scrollX)
            if (lastDistance < scrollDistance) {
              var lastChangeDistance = Math.min(scrollDistance - lastDistance, abs(distanceX).toInt())
              lastChangeDistance = if (distanceX > 0) lastChangeDistance else -lastChangeDistance
              scrollBy(lastChangeDistance, 0)
            }
          }
        }
        return false
      }
    })
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // If the detector is missing, the event is still reported as consumed.
    return if (disableTrimDrag) super.onTouchEvent(event) else gestureDetector?.onTouchEvent(event) ?: true
  }

  fun resetScrollDistance() {
    scrollTo(0, 0)
  }

  fun disableTrimDrag(disable: Boolean) {
    disableTrimDrag = disable
  }
}
