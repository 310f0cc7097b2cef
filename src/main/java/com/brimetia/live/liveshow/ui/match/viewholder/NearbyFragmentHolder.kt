/*
 * Sizes and fills one nearby-user cell in a three-column grid: config sets the item size from the
 * screen width, loads the avatar on a black placeholder, writes the name and distance, and sets
 * the VIP icon. Models of any other type are ignored, and the view keeps what it showed before.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.view.widget.VipImageView
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @Description : 附近好友列表cell
 */
class NearbyFragmentHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is NearbyUserModel) {
            val context = itemView.context
            // Screen width minus four 1dp gaps, split three ways; for example, a 1080px screen at
            // 3px per dp gives (1080 - 12) / 3 = 356.
            val itemWidth = ((screenWidth(context) - context.dpToPx(1) * 4) / 3)
            itemView.layoutParams.width = itemWidth
            // Integer division runs first, so a width of 356 gives 356 / 3 = 118, then 472 high,
            // close to a 3:4 portrait.
            itemView.layoutParams.height = itemWidth / 3 * 4
            (itemView.findViewById<AHImageView>(R.id.userAvatarView)).appLoad(
                model.avatarImage,
                R.color.black
            )
            itemView.findViewById<TextView>(R.id.userNameTextView).text = model.name
            // A null or empty distance hides the label. The else branch must set it visible again,
            // because a recycled row may have hidden it.
            if (model.distance.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.distanceTextView).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.distanceTextView).text = model.distance
                itemView.findViewById<TextView>(R.id.distanceTextView).visibility = View.VISIBLE
            }
            itemView.findViewById<VipImageView>(R.id.vipIconImageView).configUserVipIcon(model.vip, model.annualVip, null, VipImageView.VipIconPositionRef.Other)
        }
    }

    companion object {
        fun creator(parent: ViewGroup): NearbyFragmentHolder {
            return NearbyFragmentHolder(parent.appInflate(R.layout.view_holder_nearby_fragment))
        }
    }
}
