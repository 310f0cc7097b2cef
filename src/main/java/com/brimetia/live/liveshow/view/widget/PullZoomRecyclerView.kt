/*
 * Hosts a RecyclerView that fills the frame, and turns a downward drag at the list's top into a
 * header stretch. onInterceptTouchEvent decides when a drag becomes a pull and takes the events
 * from the list. onTouchEvent then passes half the finger's distance to applyPull, which sets the
 * header's height and scales the zoom view. On release, restore animates the extra height back to
 * zero. No pull starts until setHeaderContainer has been called; setZoomView is optional.
 */
package com.brimetia.live.liveshow.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose header stretches when the list is at its top and is pulled further down: the
 * header container grows by half the pull and the zoom view inside it scales up to match. On
 * release the header shrinks back.
 */
class PullZoomRecyclerView : FrameLayout {

    val recyclerView: RecyclerView = RecyclerView(context)

    var layoutManager: RecyclerView.LayoutManager?
        get() = recyclerView.layoutManager
        set(value) {
            recyclerView.layoutManager = value
        }

    var adapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        set(value) {
            recyclerView.adapter = value
        }

    private var zoomView: View? = null
    private var headerContainer: View? = null
    /**
     * Natural header height, read once at the first pull and reset to 0 by setHeaderContainer; all
     * extra height is measured from it.
     */
    private var headerHeight = 0
    private var downY = 0f
    private var pulling = false
    private var restoreAnimator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addView(recyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setZoomView(view: View) {
        zoomView = view
    }

    fun setHeaderContainer(view: View) {
        headerContainer = view
        headerHeight = 0
    }

    private fun canPull(): Boolean = headerContainer != null && !recyclerView.canScrollVertically(-1)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            // A pull starts only on a downward move beyond the touch slop while the list cannot
            // scroll further up. downY is reset so the stretch begins at zero instead of jumping
            // by the slop.
            MotionEvent.ACTION_MOVE -> if (!pulling && ev.y - downY > touchSlop && canPull()) {
                pulling = true
                // Stops a running shrink so it does not overwrite the new pull's heights.
                restoreAnimator?.cancel()
                val header = headerContainer
                if (headerHeight == 0 && header != null) headerHeight = header.height
                downY = ev.y
            }
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            // Moving back above the start point clamps at 0, so the header never gets shorter than
            // its natural height.
            MotionEvent.ACTION_MOVE -> applyPull(((ev.y - downY) / 2).coerceAtLeast(0f).toInt())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                restore()
            }
        }
        return true
    }

    private fun applyPull(pull: Int) {
        val header = headerContainer ?: return
        if (headerHeight <= 0) return
        header.layoutParams = header.layoutParams.apply { height = headerHeight + pull }
        val zoom = zoomView
        if (zoom != null && zoom !== header) {
            // With a 400 px header and the finger 200 px below the start, pull is 100: the header
            // becomes 500 px and the zoom view scales by 1.25 about its top centre.
            val scale = (headerHeight + pull).toFloat() / headerHeight
            zoom.pivotX = zoom.width / 2f
            zoom.pivotY = 0f
            zoom.scaleX = scale
            zoom.scaleY = scale
        }
    }

    private fun restore() {
        val header = headerContainer ?: return
        // This is the extra height currently applied; nothing runs if there is none or the natural
        // height is unknown.
        val pull = header.height - headerHeight
        if (headerHeight <= 0 || pull <= 0) return
        restoreAnimator = ValueAnimator.ofInt(pull, 0).apply {
            duration = 200
            addUpdateListener { applyPull(it.animatedValue as Int) }
            start()
        }
    }
}
