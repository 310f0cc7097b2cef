/*
 * Binds one FeedModel into the holder's views and keeps it in feedModel, so later callbacks can
 * tell whether the holder still shows that post after recycling. config picks the video layout or
 * the image pager. The pager adapter sends image taps back to this holder as its
 * FeedClickEventListener. A like goes through startPraiseAnimation: setPraised flips the model at
 * once, the button animates, the listener is told, and the request's answer either sets the
 * server's count or flips the model back.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.messageSendTimeFormat
import com.brimetia.live.liveshow.ui.feed.FeedClickEventListener
import com.brimetia.live.liveshow.ui.feed.layout.FeedVideoContentLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.feed.model.FeedImageInfoModel
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.viewpager.BasePagerAdapter

/**
 * A post in a list or on the detail screen (layout view_holder_feed): its video or its images,
 * text, hashtag, place, likes and comments. A like shows at once and is sent to the server; a
 * failed request puts the post back as it was.
 */
open class BaseFeedViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView), FeedClickEventListener {

    /**
     * Receives the action log of each like and the old liked state whenever a like changes or is
     * rolled back.
     */
    var feedPraiseListListener: FeedPraiseListListener? = null
    var sensorContext: FeedSensorContext? = null
    var recommendContext: StaggeredRecommendContext? = null

    /**
     * The post now bound; async results compare against it with == so that a recycled holder does
     * not redraw another post's likes.
     */
    private var feedModel: FeedModel? = null

    private val videoLayout: FeedVideoContentLayout = itemView.findViewById(R.id.feedVideoContentLayout)
    private val imageViewPager: ViewPager = itemView.findViewById(R.id.feedImageViewPager)
    private val imageIndexTextView: TextView = itemView.findViewById(R.id.feedImageIndexTextView)
    private val guideImageView: ImageView = itemView.findViewById(R.id.multiImageGuide)
    private val praiseButton: View = itemView.findViewById(R.id.feedPraiseButton)

    /**
     * The page index follows the pager both on swipes and when configImages resets it to page 0.
     */
    init {
        videoLayout.feedVideoClickListener = this
        imageViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showImageIndex(position)
            }
        })
    }

    /**
     * Anything but a FeedModel is ignored and leaves the previous binding in place.
     */
    override fun config(model: Any?) {
        if (model !is FeedModel) return
        feedModel = model
        if (model.video != null) {
            videoLayout.visibility = View.VISIBLE
            imageViewPager.visibility = View.GONE
            imageIndexTextView.visibility = View.GONE
            videoLayout.setLoggerModuleInfo(sensorContext?.module)
            videoLayout.feedModel = model
        } else {
            // Dropping the video layout's model keeps a recycled holder from holding on to the
            // previous post's video.
            videoLayout.feedModel = null
            videoLayout.visibility = View.GONE
            // A null image list counts as empty, which hides the pager.
            configImages(model.imageInfoList ?: mutableListOf())
        }
        // The guide is hidden on every bind; callers show it again through showFeedGuide.
        stopFeedGuide()
        showText(R.id.feedDescriptionTextView, model.description)
        // A hashtag shows as "#" plus its name, and the view hides when there is no name.
        showText(R.id.hashTagNameTextView, model.hashtag?.name?.let { "#$it" })
        showText(R.id.userLocationTextView, model.venue)
        showText(R.id.customTagNameTextView, model.customTag?.label)
        itemView.findViewById<View>(R.id.customTagNameLayout).visibility = if (model.customTag != null) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.feedSponsorLayout).visibility = if (model.sponsor != null) View.VISIBLE else View.GONE
        // The private chat button is hidden on the user's own posts.
        itemView.findViewById<View>(R.id.privateChatButton).visibility = if (model.user.me) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.feedTimeTextView).text = model.createTimeMillis.messageSendTimeFormat(itemView.context)
        itemView.findViewById<TextView>(R.id.feedCommentCountTextView).text = model.commentCount.toString()
        showPraise(model)
    }

    /**
     * Hides the view when the text is null or empty, so an empty field leaves no gap.
     */
    private fun showText(id: Int, text: String?) {
        itemView.findViewById<TextView>(id).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Returns before setting an adapter when the first entry has no image.
     */
    private fun configImages(images: List<FeedImageInfoModel>) {
        imageViewPager.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
        imageIndexTextView.visibility = View.GONE
        val first = images.firstOrNull()?.image ?: return
        val width = itemView.context.screenWidth()
        // As for videos, a tall image is cut to 5:4.
        imageViewPager.layoutParams.height = Math.min(first.getScaleHeightByWidth(width), width * 5 / 4)
        imageViewPager.adapter = ImagePagerAdapter(images)
        imageViewPager.currentItem = 0
        showImageIndex(0)
    }

    /**
     * With three pages and position 1 the label reads "2/3"; with one page or none it is hidden.
     */
    private fun showImageIndex(position: Int) {
        val count = imageViewPager.adapter?.count ?: 0
        imageIndexTextView.visibility = if (count > 1) View.VISIBLE else View.GONE
        imageIndexTextView.text = "${position + 1}/$count"
    }

    private fun showPraise(model: FeedModel) {
        praiseButton.isSelected = model.praised
        itemView.findViewById<TextView>(R.id.feedPraiseCountTextView).text = model.likeCount.toString()
    }

    /**
     * Only a post with a video starts playing; stopPlayVideo has no such check.
     */
    fun startPlayVideo() {
        if (feedModel?.video != null) videoLayout.startPlayer()
    }

    fun stopPlayVideo() {
        videoLayout.stopPlayer()
    }

    fun showFeedGuide(resId: Int) {
        guideImageView.setImageResource(resId)
        guideImageView.visibility = View.VISIBLE
    }

    fun stopFeedGuide() {
        guideImageView.visibility = View.GONE
    }

    /**
     * Likes the post, or takes the like back; isBtnClicked tells the like button from a double tap.
     */
    fun startPraiseAnimation(model: FeedModel, isBtnClicked: Boolean) {
        // The state before the tap decides both which request is sent and what a failure restores.
        val wasLiked = model.praised
        setPraised(model, !wasLiked)
        // Cancelling a running animation lets a quick second tap restart the pulse from 1.4
        // instead of from the middle of the previous one.
        praiseButton.animate().cancel()
        praiseButton.scaleX = 1.4f
        praiseButton.scaleY = 1.4f
        praiseButton.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
        // The log is given the new state, while the list listener below is given the old one.
        feedPraiseListListener?.praiseBtnClickActionLog(model, isBtnClicked, !wasLiked)
        feedPraiseListListener?.praiseListListener(wasLiked, true)
        val feedService = RemoteStorage.feedService
        // A liked post sends the cancel request; otherwise it sends the like.
        val request = if (wasLiked) feedService.feedPraiseCancel(model.postId) else feedService.feedPraise(model.postId)
        // Only a context that implements ApiRequestDisposedWatcher tracks the request and supplies
        // the error context; otherwise the request is not tracked.
        val watcher = itemView.context as? ApiRequestDisposedWatcher
        val disposable = request.map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The server's count replaces the one guessed by setPraised, and the view is
                    // redrawn only when this post is still bound.
                    model.likeCount = it.likeCount
                    if (feedModel == model) showPraise(model)
                }, {
                    // Rolls the model back to its state before the tap and tells the listener the
                    // opposite of what it was told before.
                    setPraised(model, wasLiked)
                    feedPraiseListListener?.praiseListListener(!wasLiked, true)
                    ResultErrorHandler.handle(it, watcher?.getStartRequestContext())
                })
        watcher?.addDisposable(disposable)
    }

    /**
     * The count moves only when the state really changes, so repeated calls with the same value
     * count once. It stays at zero or above: unliking with a count of 0 leaves 0.
     */
    private fun setPraised(model: FeedModel, praised: Boolean) {
        if (model.praised != praised) {
            model.praised = praised
            model.likeCount = Math.max(0, model.likeCount + if (praised) 1 else -1)
        }
        if (feedModel == model) showPraise(model)
    }

    /**
     * A single tap does nothing in this holder.
     */
    override fun feedOnClickEvent() {
    }

    /**
     * A double tap only likes; it never takes a like back.
     */
    override fun feedOnDoubleClickEvent(targetX: Float, targetY: Float) {
        // Nothing happens when no post is bound.
        val model = feedModel ?: return
        if (!model.praised) {
            startPraiseAnimation(model, false)
        }
    }

    /**
     * Zoom gestures on an image are ignored here.
     */
    override fun feedImageZoomEvent(event: MotionEvent?, image: ImageModel?) {
    }

    /**
     * Each page is a SingleFeedImageLayout whose tap listener is this holder, so a double tap on
     * an image reaches feedOnDoubleClickEvent.
     */
    private inner class ImagePagerAdapter(images: List<FeedImageInfoModel>) : BasePagerAdapter(images) {
        override fun instantiateItemView(container: ViewGroup, model: Any, position: Int): View =
                SingleFeedImageLayout(container.context)

        override fun bindItemView(itemView: View, model: Any, position: Int, isFirstBind: Boolean) {
            // A page view of any other type is left unbound.
            val layout = itemView as? SingleFeedImageLayout ?: return
            layout.feedImageClickListener = this@BaseFeedViewHolder
            (model as? FeedImageInfoModel)?.let { layout.configImageView(it) }
        }
    }
}
