/*
 * Binds a feed item into a card for a two-column staggered list. The card is half the screen wide
 * and its height comes from the first image's aspect ratio, clamped so cards are never wider than
 * square nor taller than 4:3 portrait. A badge marks video or multi-image posts, venue and
 * description lines are hidden when absent, and the author's avatar and name are filled in.
 * Holders are made through creator, which inflates the card layout into the given parent.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout

class StaggeredFeedViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {


    /**
     * Any model that is not a FeedModel leaves all views as the previous binding left them.
     */
    override fun config(model: Any?) {
        if (model is FeedModel) {
            itemView.findViewById<RoundedFrameLayout>(R.id.staggeredFeedFrameLayout).setCornerRadius(itemView.context.dpToPx(4))

            // With no first image, the card size and picture from an earlier binding stay in
            // place.
            model.imageListFirst?.let {
                // keep the width/height ratio between 0.75 and 1
                var scale = it.width.toFloat() / it.height.toFloat()
                if (scale > 1) {
                    scale = 1f
                } else
                    if (scale < 0.75) {
                        scale = 0.75f
                    }
                val realWidth = itemView.context.screenWidth() / 2
                val realHeight = (realWidth / scale).toInt()

                // Width is applied to both the item and the rounded frame, but height only to the
                // frame, so the item's own height comes from its layout params.
                itemView.layoutParams.width = realWidth

                itemView.findViewById<RoundedFrameLayout>(R.id.staggeredFeedFrameLayout).apply {
                    layoutParams.width = realWidth
                }
                itemView.findViewById<RoundedFrameLayout>(R.id.staggeredFeedFrameLayout).apply {
                    layoutParams.height = realHeight
                }
                itemView.findViewById<AHImageView>(R.id.staggeredFeedImageView).apply {
                    appLoad(it)
                }
            }

            // A video takes precedence: a post with a video and several images gets the video
            // icon.
            if (model.video != null || model.imageListCount > 1) {
                itemView.findViewById<ImageView>(R.id.staggeredFeedTypeIcon).visibility = View.VISIBLE
                val icId = if (model.video != null) {
                    R.mipmap.icon_video_play
                } else {
                    R.mipmap.icon_multi_images
                }
                itemView.findViewById<ImageView>(R.id.staggeredFeedTypeIcon).setImageResource(icId)
            } else {
                itemView.findViewById<ImageView>(R.id.staggeredFeedTypeIcon).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.staggeredFeedLocation).apply {
                paint.isFakeBoldText = true
                paint.shader
            }

            itemView.findViewById<TextView>(R.id.staggeredFeedDescription).apply {
                paint.isFakeBoldText = true
            }

            if (model.venue != null) {
                itemView.findViewById<TextView>(R.id.staggeredFeedLocation).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.staggeredFeedLocation).text = model.venue
            } else {
                itemView.findViewById<TextView>(R.id.staggeredFeedLocation).visibility = View.GONE
            }

            if (model.description != null) {
                itemView.findViewById<TextView>(R.id.staggeredFeedDescription).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.staggeredFeedDescription).text = model.description
                // The 4dp top margin on the user-info row is applied only when its params are
                // RelativeLayout params and a description is present.
                val layoutParams = itemView.findViewById<LinearLayout>(R.id.staggeredFeedUserInfo).layoutParams as? RelativeLayout.LayoutParams
                layoutParams?.let {
                    it.topMargin = itemView.context.dpToPx(4)
                }
            } else {
                itemView.findViewById<TextView>(R.id.staggeredFeedDescription).visibility = View.GONE
            }

            itemView.findViewById<AHImageView>(R.id.staggeredFeedUserAvatar).appLoad(model.user.avatarImage, R.mipmap.default_avatar)

            itemView.findViewById<TextView>(R.id.staggeredFeedUserName).text = model.user.name
        }
    }

    companion object {
        fun creator(parent: ViewGroup): StaggeredFeedViewHolder {
            val itemView = parent.appInflate(R.layout.view_holder_staggered_feed)
            return StaggeredFeedViewHolder(itemView)
        }
    }
}
