/*
 * Shows the avatars of users who praised a post in a single row beside an arrow icon, as many as
 * fit the screen width. config measures the arrow and works out how many circular 34dp avatars
 * with 3dp margins fit in the space left. It then builds that many AHImageViews and chains them
 * left to right with RelativeLayout rules. An empty list hides the whole section instead.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailPraiseListViewModel
import com.facebook.drawee.generic.RoundingParams
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class FeedDetailPraiseListViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup) =
            FeedDetailPraiseListViewHolder(parent.appInflate(R.layout.view_holder_feed_detail_praise_list))
    }

    override fun config(model: Any?) {
        when (model) {
            is FeedDetailPraiseListViewModel -> {
                val listSize = model.list.size
                if (listSize > 0) {
                    itemView.findViewById<RelativeLayout>(R.id.detailPraiseListLayout).visibility = View.VISIBLE
                    // Measuring here gives the arrow a measuredWidth before layout, with the
                    // screen width as its upper bound.
                    itemView.findViewById<ImageView>(R.id.arrowImageView)
                        .measure(View.MeasureSpec.makeMeasureSpec(itemView.context.screenWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(itemView.context.screenHeight(), View.MeasureSpec.EXACTLY))

                    val arrowWidth = itemView.findViewById<ImageView>(R.id.arrowImageView).measuredWidth
                    val listWidth = itemView.context.screenWidth() - arrowWidth

                    val size: Int = itemView.context.dp(34)
                    val margin: Int = itemView.context.dp(3)

                    val space: Int = itemView.context.dp(9)
                    // This is a count, not a width: each avatar takes size plus two margins, after
                    // 9dp is kept free on both sides. At 3 px per dp on a 1080 px screen with a 72
                    // px arrow, listWidth is 1008 and (1008 - 54) / 120 gives 7. So a list of 10
                    // shows 7 avatars and a list of 4 shows 4.
                    val viewWidth = Math.min((listWidth - 2 * space) / (size + 2 * margin), listSize)

                    // A rebind draws the avatars afresh rather than adding to those shown.
                    itemView.findViewById<RelativeLayout>(R.id.detailPraiseUserListLayout).removeAllViews()
                    for (i in (0..viewWidth - 1)) {
                        val layoutParams = RelativeLayout.LayoutParams(size, size)
                        layoutParams.setMargins(margin, margin, margin, margin)
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                        if (i != 0) {
                            // Avatar i sits right of id i, which is the id that avatar i - 1 gets
                            // below, so ids start at 1.
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, i)
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        }

                        val praiseUserIconImageView = AHImageView(itemView.context)
                        //圆角
                        val roundingParams: RoundingParams = RoundingParams.asCircle().apply {
                            setRoundAsCircle(true)
                        }
                        praiseUserIconImageView.hierarchy.setRoundingParams(roundingParams)
                        praiseUserIconImageView.appLoad(model.list[i].avatarImage, R.mipmap.default_avatar)

                        praiseUserIconImageView.layoutParams = layoutParams
                        praiseUserIconImageView.id = i + 1
                        itemView.findViewById<RelativeLayout>(R.id.detailPraiseUserListLayout).addView(
                            praiseUserIconImageView)
                    }
                } else {
                    // Only visibility changes here, so avatars added by an earlier bind stay in
                    // detailPraiseUserListLayout while hidden.
                    itemView.findViewById<RelativeLayout>(R.id.detailPraiseListLayout).visibility = View.GONE
                }
            }
        }
    }
}
