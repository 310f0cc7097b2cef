/*
 * Shows queued broadcast messages one at a time as a banner that scrolls horizontally across the
 * screen. addMessage appends to messageList and calls scroll, which starts configView on the head
 * of the queue unless valueAnimator is running. configView slices the message's decoration image
 * into leading, centre and trailing pieces, sizes the container and drives horizontalScrollView
 * with a linear ValueAnimator. When that animation ends, its listener removes the head, hides the
 * banner, clears valueAnimator and calls scroll again while messages remain, so messages play in
 * insertion order.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LiveBroadcastConnectorMessage
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import kotlinx.android.synthetic.main.layout_broadcast_view.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.logger.logLazy

/**
 * 飘屏布局
 */
class LiveShowBroadcastLayout : FrameLayout {

    /**
     * Together with resourceLeadingWidth and resourceTrailingWidth this sets the decoration's
     * reference proportions (37 high, 75 leading, 10 trailing); only the ratios are used, scaled
     * to a real height.
     */
    private val resourceHeight = 37f

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // 飘屏消息数组
    val messageList: MutableList<Any> = mutableListOf()

    // screen height
    val screenHeight = AlohaLiveShow.application.getScreenHeight()

    // screen width
    val screenWidth = AlohaLiveShow.application.getScreenWidth()

    // 背景头部拉伸，占头部 75 尾部压缩，占尾部 10
    private val resourceLeadingWidth = 75f
    private val resourceTrailingWidth = 10f

    fun initView() {
        appInflate(R.layout.layout_broadcast_view, true)
    }

    /**
     * 添加飘屏消息
     */
    fun addMessage(message: Any) {
        // The new message joins the tail; a message already scrolling stays at index 0 until its
        // animation ends.
        messageList.add(message)
        scroll()
    }

    fun scroll() {
        // valueAnimator is set to null at the end of each animation, so this guard only blocks
        // while a banner is still scrolling.
        if (valueAnimator != null && valueAnimator?.isRunning == true) {
            return
        }
        // firstOrNull gives null on an empty queue, which configView ignores.
        configView(messageList.firstOrNull())
    }

    var animator: ObjectAnimator? = null
    var valueAnimator: ValueAnimator? = null
    private fun configView(model: Any?) {
        if (model is LiveBroadcastConnectorMessage){
            horizontalScrollView.visibility = View.VISIBLE
            broadcastTextView.text = model.entity.message
            val file = ResourceDownloader.resourceFile(model.entity.decoration)
            // bitmap is null when resourceFile returns no file or decoding fails; slicing is then
            // skipped and the three background views keep whatever images they already had.
            val bitmap: Bitmap? = file?.let { BitmapFactory.decodeFile(it.path) }
            if (bitmap != null) {
                val imageHeight = bitmap.height
                val imageWidth = bitmap.width

                // 背景的长度要依据控件的高度来计算
                val trailingImageWidth = imageHeight * resourceTrailingWidth / resourceHeight
                // Slice widths follow the image's own height, e.g. a 74 px tall image gives
                // leading 74*75/37 = 150 px and trailing 74*10/37 = 20 px.
                val leadingImageWidth = imageHeight * resourceLeadingWidth / resourceHeight

                // 创建flash_leading图片
                val flash_leading = Bitmap.createBitmap(bitmap, 0, 0, leadingImageWidth.toInt(), imageHeight.toInt())
                // 创建flash_trailing图片
                val flash_trailing = Bitmap.createBitmap(bitmap, (imageWidth - trailingImageWidth).toInt(), 0, trailingImageWidth.toInt(), imageHeight.toInt())
                // 创建flash_center图片
                val flash_center = Bitmap.createBitmap(bitmap, (leadingImageWidth).toInt(), 0, 1, imageHeight.toInt())

                backgroundLeading.setImageBitmap(flash_leading)
                backgroundTrailing.setImageBitmap(flash_trailing)
                backgroundCenter.setImageBitmap(flash_center)

                var leadingLayoutWidth : Float
                var trailingLayoutWidth : Float
                // This first measure only finds the container's natural height, which the view
                // widths below are scaled from.
                containerLayout.measure(View.MeasureSpec.makeMeasureSpec(context.getScreenWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(context.getScreenHeight(), View.MeasureSpec.UNSPECIFIED))
                logLazy { "containerLayout.measuredHeight  ==== ${containerLayout.measuredHeight}" }

                // On-screen widths keep the same ratios against the measured height, e.g. a 111 px
                // container gives 225 px leading and 30 px trailing.
                leadingLayoutWidth = (containerLayout.measuredHeight.toFloat() * resourceLeadingWidth / resourceHeight)
                trailingLayoutWidth = (containerLayout.measuredHeight.toFloat() * resourceTrailingWidth / resourceHeight)
                backgroundLeading.layoutParams.width = leadingLayoutWidth.toInt()
                backgroundTrailing.layoutParams.width = trailingLayoutWidth.toInt()
            }

            // Measured again after the widths change, with unspecified width, so measuredWidth
            // holds the full banner width.
            containerLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))

            val width = containerLayout.measuredWidth
            logLazy { "containerLayout.measuredWidth  ==== ${containerLayout.measuredWidth}" }

            // Resetting to 0 makes each message start from the same scroll position as the
            // previous one.
            horizontalScrollView.scrollTo(0, 0)
            horizontalScrollView.visibility = View.VISIBLE

            // 滚动速度 px/ms (0.3)
            valueAnimator = ValueAnimator.ofInt(screenWidth + width)
            // Each frame scrolls by the animated value, ending at screenWidth + width.
            valueAnimator?.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                horizontalScrollView.scrollTo(value,  0)
            }
            valueAnimator?.interpolator = LinearInterpolator()
            valueAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Removes the message that just finished; any messages added meanwhile are now
                    // at the head.
                    messageList.removeAt(0)
                    horizontalScrollView.visibility = View.INVISIBLE
                    // Clearing the field lets the guard in scroll start the next message.
                    valueAnimator = null
                    if (messageList.isNotEmpty()) {
                        scroll()
                    }
                }
            })
            // A speed of 0.3 px/ms means, e.g., width 600 and screenWidth 1080 give 1680 / 0.3 =
            // 5600 ms.
            valueAnimator?.duration = ((width + screenWidth) / 0.3f).toLong()
            valueAnimator?.start()
        }
    }

}
