/*
 * Shows up to three post thumbnails from a ProfilePostViewModel in one row. The creator builds the
 * row in code: three square cells, each holding a rounded AHImageView with id imageId and a corner
 * icon with id videoOrMultiImageIconId. config looks up both views by those ids in each cell.
 * Tapping a thumbnail logs the click and posts an OpenPostPageEvent with the post.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.OpenPostPageEvent
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfilePostViewModel
import com.facebook.drawee.generic.RoundingParams

import kotlinx.android.synthetic.main.view_holder_profile_time_line.view.*

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileImageCoverViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model !is ProfilePostViewModel) return
        // The loop runs over the cells, not the list, so posts after the third are never shown.
        for (i in 0 until itemView.imageLayout.childCount) {
            val vh = itemView.imageLayout.getChildAt(i)
            val feedModel = model.list.getOrNull(i)
            if (feedModel == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so a row with fewer
                // posts stays aligned with full rows.
                vh.visibility = View.INVISIBLE
                continue
            }
            vh.visibility = View.VISIBLE
            vh.findViewById<AHImageView>(imageId).run {
                appLoad(feedModel.imageListFirst, R.mipmap.grey_bg)
                //点击动态显示大图
                onSingleClick {
                    ProfileLogAction.instance.logProfilePostClick(feedModel.user.userId(), feedModel.postId)
                    EventBus.getDefault().post(OpenPostPageEvent(feedModel))
                }
            }
            vh.findViewById<ImageView>(videoOrMultiImageIconId).run {
                // The icon is hidden only for single-image posts without a video. When a post has
                // both a video and several images, the video icon wins.
                if (feedModel.video == null && feedModel.imageListCount <= 1) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setImageResource(if (feedModel.video != null) R.mipmap.icon_video_play else R.mipmap.icon_multi_images)
                }
            }
        }
    }

    companion object {
        /**
         * These ids are set by hand on views built in code; findViewById runs on each cell, so
         * they only need to be distinct within one cell.
         */
        const val imageId = 1
        const val videoOrMultiImageIconId = 2

        fun creator(parent: ViewGroup): ProfileImageCoverViewHolder {
            val itemView = parent.appInflate(R.layout.view_holder_profile_time_line)
            val vh = ProfileImageCoverViewHolder(itemView)
            // Three equal squares share the width left after four 15 dp gaps. For example, a 1080
            // px screen at density 3 has 45 px gaps: (1080 − 180) / 3 = 300 px per side, and the
            // margin is 45 / 2 = 22 px after integer division.
            val size = (parent.context.getScreenWidth() - parent.context.dpToPx(15) * 4) / 3
            val margin = parent.context.dpToPx(15) / 2
            for (i in 0..2) {
                val container = RelativeLayout(parent.context)
                container.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    setMargins(margin, margin, margin, margin)
                }
                val image = AHImageView(parent.context)
                // -1 is MATCH_PARENT, so the image fills its square cell, and its corners are
                // rounded to 5 dp through the drawee hierarchy.
                image.layoutParams = RelativeLayout.LayoutParams(-1, -1)
                val round = image.hierarchy
                val roundParam = RoundingParams.fromCornersRadius(parent.context.dpToPx(5).toFloat())
                round.setRoundingParams(roundParam)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                image.id = imageId
                val imageIcon = ImageView(parent.context)
                // -2 is WRAP_CONTENT; the icon keeps its own size and is pinned to the cell's
                // top-right corner.
                val imageIconParam = RelativeLayout.LayoutParams(-2, -2)
                imageIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                imageIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                imageIcon.layoutParams = imageIconParam
                imageIcon.scaleType = ImageView.ScaleType.FIT_CENTER
                imageIcon.id = videoOrMultiImageIconId
                container.addView(image)
                container.addView(imageIcon)
                vh.itemView.imageLayout.addView(container)
            }
            return vh
        }
    }
}
