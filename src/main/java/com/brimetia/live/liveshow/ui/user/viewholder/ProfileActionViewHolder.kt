/*
 * Binds a single action row on a profile: an edit button on the viewer's own profile, a chat
 * button when the viewed user accepts inbox messages, and otherwise a collapsed row. creator
 * inflates the layout, and config picks the branch from the ProfileActionViewModel's userModel.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileActionViewModel

import kotlinx.android.synthetic.main.view_holder_profile_action.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileActionViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is ProfileActionViewModel) {
            // Order matters: me is tested first, so an own profile shows edit even when
            // canSendInboxMessage is also true.
            when {
                model.userModel.me -> {
                    itemView.iconImageView.setImageResource(R.mipmap.edit_user_info)
                    itemView.titleTextView.text = itemView.context.getString(R.string.edit_user_info)
                    // Height is set back to 46 dp on every visible bind because a recycled holder
                    // may still carry the zero height from the else branch.
                    itemView.layoutParams.height = itemView.context.dpToPx(46)
                    itemView.visibility = View.VISIBLE
                }
                model.userModel.canSendInboxMessage -> {
                    itemView.iconImageView.setImageResource(R.mipmap.red_chat_icon)
                    itemView.titleTextView.text = itemView.context.getString(R.string.start_chat)
                    itemView.layoutParams.height = itemView.context.dpToPx(46)
                    itemView.visibility = View.VISIBLE
                }
                else -> {
                    itemView.visibility = View.INVISIBLE
                    itemView.layoutParams.height = 0
                }
            }

        }
    }

    companion object {
        fun creator(parent: ViewGroup): ProfileActionViewHolder {
            return ProfileActionViewHolder(parent.appInflate(R.layout.view_holder_profile_action))
        }
    }
}
