/*
 * Binds a profile list row that shows or hides its live-state block from the model's
 * onlineShowOpen flag; creator inflates the row layout and config applies the flag.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileLiveStateModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileLiveStateViewHolder(
    itemView: View
) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup) = ProfileLiveStateViewHolder(
            parent.appInflate(R.layout.view_holder_profile_live_state)
        )
    }

    override fun config(model: Any?) {
        // Any other model type, including null, leaves the view untouched, so a recycled row keeps
        // its last visibility.
        when (model) {
            is ProfileLiveStateModel -> {
                itemView.findViewById<View>(R.id.profileUserLiveStateLayout).visibility = if(model.onlineShowOpen) View.VISIBLE else View.GONE
            }
        }
    }
}
