/*
 * Shows a video's thumbnails in a strip sized to the screen width minus the strip's horizontal
 * margins, with a slider the user drags to pick a cover time. configVideoCoverData sets up the
 * strip and places the slider at a given time; later drags move the slider's left margin and
 * report the time under its centre to the listener. lastRawX and originLeft carry drag state from
 * the down event into later moves.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.brimetia.live.liveshow.R
import com.meicam.sdk.NvsMultiThumbnailSequenceView

import kotlinx.android.synthetic.main.layout_video_cover_thumbnail.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth

class VideoCoverThumbnailLayout : FrameLayout {

  private var lastRawX: Float = 0.0f
  private var originLeft: Int = 0
  private var listener : VideoCoverThumbnailChangeListener? = null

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
    appInflate(R.layout.layout_video_cover_thumbnail, true)
    bindVideoCoverSliderTouchEvent()
  }

  fun setVideoCoverThumbnailChangeListener(listener: VideoCoverThumbnailChangeListener) {
    this.listener = listener
  }

  fun configVideoCoverData(path: String?, duration: Long, trimIn: Long, trimOut: Long, currentTime: Long) {
    val arraySequence = ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
    val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
    desc.mediaFilePath = path
    desc.trimIn = trimIn
    desc.trimOut = trimOut
    desc.inPoint = 0
    desc.outPoint = duration
    desc.stillImageHint = false;
    arraySequence.add(desc)

    chooseCoverSequenceView.setThumbnailSequenceDescArray(arraySequence)
    chooseCoverSequenceView.setPixelPerMicrosecond(getPixelMicrosecond(duration))
    chooseCoverSequenceView.setThumbnailImageFillMode(1)
    setVideoCoverSliderPosition(currentTime)
  }

  private fun setVideoCoverSliderPosition(currentTime: Long) {
    // The slider may not be laid out yet at this point, so it is measured here to get a width for
    // centring it.
    videoCoverSlider.measure(
            View.MeasureSpec.makeMeasureSpec(context.getScreenWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(context.dpToPx(62), View.MeasureSpec.AT_MOST))

    val startX = chooseCoverSequenceView.mapXFromTimelinePos(currentTime)
    // Converts strip x to parent x: if the time maps to 480, the slider measures 40 and the strip
    // starts 60 in, leftMargin becomes 480 - 20 + 60 = 520.
    val left = startX - videoCoverSlider.measuredWidth / 2 + getSequenceViewMarginStart()
    val lp = videoCoverSlider.layoutParams as? RelativeLayout.LayoutParams
    lp?.let {
      it.leftMargin = left
    }
    videoCoverSlider.layoutParams = lp
  }

  private fun getPixelMicrosecond(duration: Long): Double {

    val screenWidth = context.getScreenWidth().toDouble()
    val originPixelPerMicrosecond = screenWidth / duration

    val lp = chooseCoverSequenceView.layoutParams as? RelativeLayout.LayoutParams
    lp?.let {
      // Example: a 1080-pixel screen with 60-pixel margins each side and a 10,000,000 µs duration
      // gives 960 / 10,000,000 = 0.000096 pixels per microsecond.
      return (screenWidth - it.marginStart - it.marginEnd) / duration
    }
    return originPixelPerMicrosecond
  }

  private fun bindVideoCoverSliderTouchEvent() {
    videoCoverSlider.setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          originLeft = v.left
          lastRawX = event.rawX
        }
        MotionEvent.ACTION_MOVE -> {
          // Raw screen coordinates are used because the slider moves under the finger, which would
          // shift positions measured relative to it.
          val curRawX = event.rawX
          val offset = curRawX - lastRawX
          val distance = Math.round(offset)
          lastRawX = curRawX
          moveVideoCoverThumbnail(distance)
        }
        // A zero step on release re-applies the clamping and reports the final time again.
        MotionEvent.ACTION_UP -> { moveVideoCoverThumbnail(0) }
      }

      true
    }
  }

  private fun moveVideoCoverThumbnail(dx: Int) {
    originLeft += dx
    if (originLeft <= 0) {
      originLeft = 0
    }

    val maxLeft = context.getScreenWidth()
    // With a 1080 screen and a 40-pixel slider, originLeft stays within 0 to 1040.
    if (originLeft >= maxLeft - videoCoverSlider.width) {
      originLeft = maxLeft - videoCoverSlider.width
    }

    val lp = videoCoverSlider.layoutParams as? RelativeLayout.LayoutParams
    lp?.let {
      it.leftMargin = originLeft
    }
    videoCoverSlider.layoutParams = lp

    // Reverses the placement in setVideoCoverSliderPosition, turning the slider's centre back into
    // a strip x before asking for the time.
    val sliderCenterX = originLeft + videoCoverSlider.width / 2 - getSequenceViewMarginStart()
    val time = chooseCoverSequenceView.mapTimelinePosFromX(sliderCenterX)
    listener?.onChange(time)
  }

  private fun getSequenceViewMarginStart(): Int {
    val lp = chooseCoverSequenceView.layoutParams as? RelativeLayout.LayoutParams
    // Falls back to 20dp when the strip's params are not RelativeLayout params.
    return lp?.marginStart ?: context.dpToPx(20)
  }

  interface VideoCoverThumbnailChangeListener {
    fun onChange(timeStampOfMicrosecond: Long)
  }
}
