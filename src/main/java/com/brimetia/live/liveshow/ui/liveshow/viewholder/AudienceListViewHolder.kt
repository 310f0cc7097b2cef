/*
 * Binds one audience seat entry. config reads a LiveSeatResult and loads two images into the
 * inflated layout_audience_list row: the seated user's avatar and the seat's label icon.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.result.LiveSeatResult
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AudienceListViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {


    override fun config(model: Any?) {
        // Any other model type leaves the row as it was.
        if (model is LiveSeatResult) {
            // user is nullable, so for a seat with no user the safe call passes null to appLoad.
            itemView.findViewById<AHImageView>(R.id.userAvatarImageView).appLoad(model.user?.avatarImage)
            itemView.findViewById<AHImageView>(R.id.userLabelImageView).appLoad(model.iconImage)
        }
    }

    companion object {

        fun creator(parent: ViewGroup): AudienceListViewHolder {
            return AudienceListViewHolder(
                    parent.appInflate(R.layout.layout_audience_list)
            )
        }
    }
}
