/*
 * Sizes each feed thumbnail as a square so that three fit across the screen, then fills it with
 * the post's first image and a corner icon. creator() fixes the tile size once, when the holder is
 * made, and config() reloads the image and icon each time the holder is bound.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

open class FeedThumbnailViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): FeedThumbnailViewHolder {
            return FeedThumbnailViewHolder(parent.appInflate(R.layout.view_holder_hashtag_feedlist))
                .apply {
                    // Four 15-unit gaps are taken off the screen width and the rest is split three
                    // ways; with a 1080 px screen and dp(15) returning 45, (1080 - 180) / 3 gives
                    // 300 px per side.
                    val width: Int =
                        (itemView.context.getScreenWidth() - itemView.context.dp(15) * 4) / 3
                    itemView.findViewById<AHImageView>(R.id.feedDetail).layoutParams.width = width
                    itemView.findViewById<AHImageView>(R.id.feedDetail).layoutParams.height =
                        width
                }
        }
    }

    override fun config(model: Any?) {
        if (model is FeedModel) {
            itemView.findViewById<AHImageView>(R.id.feedDetail).appLoad(model.imageListFirst, null)
            // The icon shows for any post with a video or more than one image, and is set to GONE
            // otherwise so a recycled holder drops the icon from its last binding.
            if (model.video != null || model.imageListCount > 1) {
                itemView.findViewById<ImageView>(R.id.videoOrMultiImageIcon).visibility =
                    View.VISIBLE
                // Video wins over multiple images, so a post with both gets the play icon.
                val resourceId = when {
                    model.video != null -> R.mipmap.icon_video_play
                    else -> R.mipmap.icon_multi_images
                }
                itemView.findViewById<ImageView>(R.id.videoOrMultiImageIcon)
                    .setImageResource(resourceId)
            } else {
                itemView.findViewById<ImageView>(R.id.videoOrMultiImageIcon).visibility = View.GONE
            }
        }
    }
}
