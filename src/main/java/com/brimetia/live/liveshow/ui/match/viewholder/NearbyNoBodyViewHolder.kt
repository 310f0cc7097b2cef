/*
 * Shows the placeholder row of the nearby list when there are no users, with the message its model
 * carries.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyNoBodyViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @Description : 附近人空数据时的ui
 */
class NearbyNoBodyViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    /**
     * Any other model type is ignored, and the text from an earlier bind stays.
     */
    override fun config(model: Any?) {
        if (model is NearbyNoBodyViewModel) {
            itemView.findViewById<TextView>(R.id.noBodyTextView).text = model.message
        }
    }

    companion object {
        fun creator(parent: ViewGroup): NearbyNoBodyViewHolder {
            return NearbyNoBodyViewHolder(parent.appInflate(R.layout.view_holder_nearby_no_body))
        }
    }
}
