/*
 * Binds a square cell of a grid of live shows. creator sizes each cell from the screen width.
 * config fills the cell from a LiveShowModel: the cover image, viewer count, host name, title and
 * an optional location line. Models of any other type are ignored.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 直播列表item
 */
class BaseLiveShowViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    override fun config(model: Any?) {
        if (model is LiveShowModel) {
            itemView.findViewById<AHImageView>(R.id.coverImageView).appLoad(model.coverImage)
            itemView.findViewById<TextView>(R.id.viewCountTextView).text = model.viewerCount.toString()
            itemView.findViewById<TextView>(R.id.nameTextView).text = model.user.name
            itemView.findViewById<TextView>(R.id.titleTextView).text = model.title
            // INVISIBLE keeps the location line's space in the layout, so cells with and without a
            // location keep the same layout.
            if (model.locationInfo.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.localInfoTextView).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.localInfoTextView).visibility = View.VISIBLE
                // The text is written only when a location exists. In the INVISIBLE case, any text
                // left from a recycled cell stays but is not shown.
                itemView.findViewById<TextView>(R.id.localInfoTextView).text = model.locationInfo
            }
        }
    }

    companion object {

        fun creator(parent: ViewGroup): BaseLiveShowViewHolder {
            val holder = BaseLiveShowViewHolder(
                    parent.appInflate(R.layout.view_holder_nearby_live_show)
            )
            val context = holder.itemView.context
            // The formula fits three cells with four 10 dp gaps. If dpToPx(10) gives 30 px on a
            // 1080 px wide screen, the size is (1080 - 30 * 4) / 3 = 320 px. Integer division
            // drops any remainder.
            val height = (context.screenWidth - context.dpToPx(10) * 4) / 3
            // Width and height get the same value, which makes the cell square.
            holder.itemView.layoutParams.width = height
            holder.itemView.layoutParams.height = height
            return holder
        }
    }
}
