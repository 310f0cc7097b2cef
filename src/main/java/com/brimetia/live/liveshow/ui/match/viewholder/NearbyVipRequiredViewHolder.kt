/*
 * Shows the message text of a NearbyVipRequiredViewModel in a list row inflated from its own
 * layout.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyVipRequiredViewModel

import kotlinx.android.synthetic.main.view_holder_nearby_vip_required.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class NearbyVipRequiredViewHolder(itemView: View): BaseRecyclerViewHolder(itemView) {

    /**
     * Any other model type, including null, leaves the row untouched, so a recycled row keeps the
     * text it showed before.
     */
    override fun config(model: Any?) {
        if (model is NearbyVipRequiredViewModel) {
            with(itemView) {
                nearbyVipTextView.text = model.message
            }
        }
    }

    companion object {

        fun creator(parent: ViewGroup): NearbyVipRequiredViewHolder {
            return NearbyVipRequiredViewHolder(
                parent.appInflate(
                    R.layout.view_holder_nearby_vip_required
                )
            )
        }
    }

}
