/*
 * Supplies a list row whose whole look comes from its inflated layout; creator inflates it and
 * config reads no model, so rebinding never changes the view.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileAvatarsListLeftBlankViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {

    }

    companion object {
        fun creator(parent: ViewGroup): ProfileAvatarsListLeftBlankViewHolder {
            return ProfileAvatarsListLeftBlankViewHolder(parent.appInflate(R.layout.view_holder_profile_avatar_list_left_blank))
        }
    }
}
