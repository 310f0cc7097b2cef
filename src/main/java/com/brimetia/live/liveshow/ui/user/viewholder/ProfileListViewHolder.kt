/*
 * Fills a simple profile menu row with the icon resource and title from a ProfileListViewModel;
 * the creator only inflates the row layout.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileListViewModel

import kotlinx.android.synthetic.main.recycler_item_profile_list.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileListViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        // Any other model type returns at once and leaves the row showing its previous icon and
        // title.
        if (model !is ProfileListViewModel) return
        itemView.titleImageView.setImageResource(model.titleImage)
        itemView.titleTextView.text = model.title
    }

    companion object {
        fun creator(parent: ViewGroup): ProfileListViewHolder {
            return ProfileListViewHolder(parent.appInflate(R.layout.recycler_item_profile_list))
        }
    }
}
