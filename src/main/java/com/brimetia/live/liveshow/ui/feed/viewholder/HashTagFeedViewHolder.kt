/*
 * Shows one tile in a hashtag's feed grid, sized so that three square tiles fit in each row.
 * Binding reuses the parent thumbnail logic and then adds a rank label. The tile size is fixed
 * once, when the holder is created, from the screen width.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.view_holder_hashtag_feedlist.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth

/**
 *Description 话题动态列表项，前十名显示排名
 */
class HashTagFeedViewHolder(itemView: View) : FeedThumbnailViewHolder(itemView) {
    override fun config(model: Any?) {
        super.config(model)
        itemView.feedRankingTextView.visibility = View.VISIBLE
        // The rank comes straight from adapterPosition, so only positions 1 through 10 show "rank
        // 1" to "rank 10". Position 0 and anything past 10 get empty text. The label is set
        // VISIBLE on every bind, and the text is always overwritten, so a recycled holder never
        // keeps an old rank.
        if (1 > adapterPosition || 10 < adapterPosition) {
            itemView.feedRankingTextView.text = ""
        } else {
            itemView.feedRankingTextView.text = itemView.context.getString(R.string.rank_number, adapterPosition)
        }
    }

    companion object {

        fun creator(parent: ViewGroup): HashTagFeedViewHolder {
            val holder = HashTagFeedViewHolder(parent.appInflate(R.layout.view_holder_hashtag_feedlist))
            val screenWidth = holder.itemView.context.getScreenWidth()
            val gap = holder.itemView.context.dpToPx(15)
            // 每行三列，四处间距
            val margin = screenWidth - gap * 4
            // Example: a 1080 px screen at density 3 gives a gap of 45 px, and 1080 - 4*45 = 900,
            // so each tile is 300 px square. Integer division drops any remainder.
            val feedWidth = (margin) / 3
            holder.itemView.feedDetail.layoutParams.width = feedWidth
            holder.itemView.feedDetail.layoutParams.height = feedWidth
            return holder
        }
    }
}
