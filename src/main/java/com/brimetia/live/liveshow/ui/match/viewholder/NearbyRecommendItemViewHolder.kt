/*
 * Binds a nearby user to a small recommendation card. Its width lets about four cards and part of
 * a fifth fit across the screen, and the card shows the avatar and the user's name.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @Description : 附近好友列表推荐用户cell
 */
class NearbyRecommendItemViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is NearbyUserModel) {
            val context = itemView.context
            // Float division, then truncation: at 1080px and 3px per dp, (1080 - 12) / 4.2 is
            // about 254.3, giving 254.
            val itemWidth = ((screenWidth(context) - context.dpToPx(1) * 4) / 4.2f).toInt()
            itemView.layoutParams.width = itemWidth
            // In integer math 254 / 3 = 84, so the height is 336.
            itemView.layoutParams.height = itemWidth / 3 * 4
            itemView.findViewById<AHImageView>(R.id.recommendUserAvatar).appLoad(model.avatarImage)
            itemView.findViewById<TextView>(R.id.recommendCityName).text = model.name
        }
    }

    companion object {
        fun creator(parent: ViewGroup): NearbyRecommendItemViewHolder {
            return NearbyRecommendItemViewHolder(parent.appInflate(R.layout.view_holder_nearby_recommend_item))
        }
    }
}
