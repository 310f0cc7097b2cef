/*
 * Binds a live-level row in a profile list: the icon and title are fixed resources, while the
 * description text and optional level icon come from a LiveShowLevelViewModel. The creator
 * inflates the shared profile-list item layout and config fills it; any other model type leaves
 * the views as they were.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.LiveShowLevelViewModel

import kotlinx.android.synthetic.main.recycler_item_profile_list.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LiveShowLevelViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is LiveShowLevelViewModel) {
            itemView.titleImageView.setImageResource(R.mipmap.mypage_item_icon_live)
            itemView.titleTextView.text = itemView.context.getString(R.string.my_live)
            itemView.descriptionTextView.setTextColor(0xFF404040.toInt().withAlpha(0.4f))
            itemView.descriptionTextView.text = model.actorLevelInfo
            // Hidden when levelIcon is null; setLevelIcon is still called on the next line with
            // that null.
            itemView.descriptionImageView.visibility = if (model.levelIcon != null) View.VISIBLE else View.GONE
            itemView.descriptionImageView.setLevelIcon(model.levelIcon)
        }
    }

    companion object {
        fun creator(parent: ViewGroup): LiveShowLevelViewHolder {
            return LiveShowLevelViewHolder(parent.appInflate(R.layout.recycler_item_profile_list))
        }
    }
}
