/*
 * Shows a post's first image at full screen width in a show-case row. The height comes from the
 * image model for that width. A fresh FrameLayout.LayoutParams sized to both is set on the image
 * view before the image loads.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.FeedShowCaseViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class FeedShowCaseViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup) =
            FeedShowCaseViewHolder(parent.appInflate(R.layout.layout_feed_show_case))
    }

    override fun config(model: Any?) {
        when (model) {
            is FeedShowCaseViewModel -> {
                val street = model.feedModel.imageListFirst

                // With no first image, the view keeps the size and picture from any earlier bind.
                if (street != null) {

                    val width = itemView.context.screenWidth()
                    val height = street.getScaleHeightByWidth(itemView.context.screenWidth())
                    val layoutParams = FrameLayout.LayoutParams(width, height)

                    itemView.findViewById<AHImageView>(R.id.showCaseImageView).layoutParams = layoutParams

                    itemView.findViewById<AHImageView>(R.id.showCaseImageView).appLoad(street, null)
                }
            }
        }
    }
}
