/*
 * Pager adapter that shows one tag-editing page per uploaded image. Each page view gets the
 * adapter's current click listener when created. On binding, it receives the image path, the scale
 * and that image's user tags, and is recorded by its position so callers can fetch it later.
 * setClickListener must run before pages are created, because a later call does not reach views
 * that already exist.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.publisher.view.AddTagClickListener
import com.brimetia.live.liveshow.ui.publisher.view.FeedTagItemLayout

import java.util.ArrayList

import quavarix.android.framework.view.viewpager.BasePagerAdapter

class AddFriendTagPagerAdapter(override val modelList: List<UploadImageModel>, private val imageScale: Float) : BasePagerAdapter(modelList) {

    private var clickListener: AddTagClickListener? = null

    private val feedTagItemViewList: MutableList<FeedTagItemLayout> = ArrayList()

    override fun instantiateItemView(container: ViewGroup, model: Any, position: Int): View {
        // The listener is read at creation time, so it is null here if setClickListener has not
        // been called yet.
        return FeedTagItemLayout(container.context).apply { setClickListener(this@AddFriendTagPagerAdapter.clickListener) }
    }

    override fun bindItemView(itemView: View, model: Any, position: Int, isFirstBind: Boolean) {
        if (itemView is FeedTagItemLayout && model is UploadImageModel) {
            // Pads the list with this same view until the position exists, so binding position 2
            // into an empty list adds three entries. Unbound slots hold this view until their own
            // page binds.
            while (feedTagItemViewList.size <= position) feedTagItemViewList.add(itemView)
            feedTagItemViewList[position] = itemView
            itemView.configImageView(model.localPath, imageScale)
            itemView.createPopups(model.userTagModelList)
        }
    }

    fun setClickListener(clickListener: AddTagClickListener) {
        this.clickListener = clickListener
    }

    /**
     * The index is the page position; one outside the list throws IndexOutOfBoundsException.
     */
    fun getCurrentFeedTagItemView(index: Int): FeedTagItemLayout {
        return feedTagItemViewList[index]
    }

}
