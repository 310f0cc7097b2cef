/*
 * A pager page that shows one feed image sized to the screen width and lets a single tap toggle
 * popups for the users tagged on it. Touches are captured in onTouchEvent: the down position is
 * stored and every event is forwarded to feedImageClickListener for zooming. The click listener
 * then reports double clicks with that stored position, and on single clicks toggles the tag
 * popups. configImageView must run first, because until it sets imageInfoModel a single click only
 * notifies the listener. Whether tags are showing is tracked by whether atOnesList is empty.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.FeedClickEventListener
import com.brimetia.live.liveshow.ui.feed.view.AtOnePopup2
import com.brimetia.live.liveshow.util.OnClickListenerUtil
import com.brimetia.live.liveshow.util.animation.CancelableAlphaAnimation
import org.apache.commons.collections4.CollectionUtils
import quavarix.android.framework.data.feed.model.FeedImageInfoModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.viewpager.BasePagerLayout

class SingleFeedImageLayout : BasePagerLayout {

    /**
     * X and Y of the most recent ACTION_DOWN, handed to the double-click callback; both stay 0f
     * until the first touch.
     */
    private var targetX: Float = 0f

    private var targetY: Float = 0f

    private val cancelableAlphaAnimation: CancelableAlphaAnimation = CancelableAlphaAnimation()

    /**
     * Popups currently on screen; a non-empty list means tags are shown, and clickTagSwitch uses
     * that to decide whether to close or build them.
     */
    private val atOnesList: MutableList<AtOnePopup2> = mutableListOf()

    var feedImageClickListener: FeedClickEventListener? = null

    private var imageInfoModel: FeedImageInfoModel? = null

    /**
     * Every constructor calls initView, so the layout is inflated before any findViewById below
     * runs.
     */
    constructor(context: Context) : super(context) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView()
    }

    private fun initView() {
        this.appInflate(R.layout.layout_single_feed_image, true)
        initClickEvent()
    }

    /**
     * Only ACTION_DOWN updates the stored point, so a double click reports where its last press
     * began; the listener gets every event, including null, and the super call still runs so the
     * click listener can fire.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            this.targetX = event.x
            this.targetY = event.y
        }
        this.feedImageClickListener?.feedImageZoomEvent(event, this.imageInfoModel?.image)
        return super.onTouchEvent(event)
    }

    private fun initClickEvent() {
        setOnClickListener(object : OnClickListenerUtil(300L) {
            override fun onDoubleClickEvent(v: View?) {
                this@SingleFeedImageLayout.feedImageClickListener?.feedOnDoubleClickEvent(this@SingleFeedImageLayout.targetX, this@SingleFeedImageLayout.targetY)
            }

            override fun onClickEvent(v: View?) {
                this@SingleFeedImageLayout.feedImageClickListener?.feedOnClickEvent()
                this@SingleFeedImageLayout.imageInfoModel?.let {
                    this@SingleFeedImageLayout.clickTagSwitch(it, this@SingleFeedImageLayout)
                }
            }
        })
    }

    /**
     * The image view's height is set from the image's scaled height for the full screen width
     * before loading, then the tag icon is refreshed for the new model.
     */
    fun configImageView(imageInfo: FeedImageInfoModel) {
        this.imageInfoModel = imageInfo
        this.findViewById<AHImageView>(R.id.postImageView).also {
            it.layoutParams.height = imageInfo.image.getScaleHeightByWidth(this.context.screenWidth())
            this.findViewById<AHImageView>(R.id.postImageView).appLoad(imageInfo.image)
        }
        fillTagSwitchBtn(imageInfo)
    }

    /**
     * 发布时@的用户标签
     */
    private fun fillTagSwitchBtn(imageInfo: FeedImageInfoModel) {
        // With no tags the icon's animation is stopped and the icon removed from layout; otherwise
        // the icon is shown and the alpha animation is started with 500L and 5000L.
        if (imageInfo.userTags.isNullOrEmpty()) {
            clearTagSwitchAnim()
            this.findViewById<ImageView>(R.id.tagSwitchImageView).visibility = View.GONE
        } else {
            this.findViewById<ImageView>(R.id.tagSwitchImageView).visibility = View.VISIBLE
            cancelableAlphaAnimation.startAlphaAnimation(this.findViewById<ImageView>(R.id.tagSwitchImageView), 500L, 5000L)
        }
    }

    private fun clearTagSwitchAnim() {
        cancelableAlphaAnimation.stopAlphaAnimation(this.findViewById<ImageView>(R.id.tagSwitchImageView))
    }

    /**
     * Toggle: the icon's animation is stopped either way. Open popups are closed and the icon set
     * INVISIBLE, which keeps its space; with none open, the popups are built and the icon shown.
     */
    private fun clickTagSwitch(imageInfo: FeedImageInfoModel, parentContainer: ViewGroup) {
        if (imageInfo.userTags.isNullOrEmpty()) {
            return
        }
        clearTagSwitchAnim()
        if (CollectionUtils.isNotEmpty(atOnesList)) {
            clearTags()
            this.findViewById<ImageView>(R.id.tagSwitchImageView).visibility = View.INVISIBLE
        } else {
            initAllTags(imageInfo, parentContainer)
            this.findViewById<ImageView>(R.id.tagSwitchImageView).visibility = View.VISIBLE
        }
    }


    /**
     * One AtOnePopup2 is created per tag, attached to parentContainer, which the click handler
     * passes as this layout.
     */
    private fun initAllTags(imageInfo: FeedImageInfoModel, parentContainer: ViewGroup) {
        imageInfo.userTags?.forEach {
            val atOnePopup = AtOnePopup2(this.context, parentContainer, it, imageInfo.image)
            atOnesList.add(atOnePopup)
            atOnePopup.initAtPopup(false, null)
        }
    }

    /**
     * The list is cleared after closing, so the next single click rebuilds the popups from
     * scratch.
     */
    private fun clearTags() {
        if (CollectionUtils.isNotEmpty(atOnesList)) {
            atOnesList.forEach {
                it.closePopupByGone()
            }
            atOnesList.clear()
        }
    }
}
