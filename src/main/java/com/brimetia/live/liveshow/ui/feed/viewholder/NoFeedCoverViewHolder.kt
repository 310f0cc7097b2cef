/*
 * Shows an empty-feed cover block that spans the full screen width, with a height taken from the
 * bound NoFeedCoverModel. The size is set on every bind rather than once at creation, so each
 * model can give a different height.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.NoFeedCoverModel
import kotlinx.android.synthetic.main.view_holder_no_feed_cover.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NoFeedCoverViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is NoFeedCoverModel) {
            val layoutWidth = itemView.context.getScreenWidth()
            // Fresh RelativeLayout params replace the inflated ones. The width is the screen width
            // in pixels and the height is coverHeight, used as pixels because layout params use
            // px. Other models leave the layout untouched.
            val lp = RelativeLayout.LayoutParams(layoutWidth, model.coverHeight)
            itemView.noFeedCoverLayout.layoutParams = lp
            // The layout is made visible on every bind, whatever its visibility was in the
            // inflated layout or an earlier bind.
            itemView.noFeedCoverLayout.visibility = View.VISIBLE
        }
    }


    companion object {
        fun creator(parent: ViewGroup): NoFeedCoverViewHolder {
          return  NoFeedCoverViewHolder(parent.appInflate(R.layout.view_holder_no_feed_cover))
        }
    }
}
