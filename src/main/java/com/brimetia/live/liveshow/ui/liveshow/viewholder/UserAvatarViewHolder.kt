/*
 * Shows a live show's user avatar and name in a row inflated from the user avatar layout. config
 * reads both from a LiveShowModel.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel

import kotlinx.android.synthetic.main.view_holder_user_avatar.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class UserAvatarViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): UserAvatarViewHolder {
            return UserAvatarViewHolder(parent.appInflate(R.layout.view_holder_user_avatar))
        }
    }

    override fun config(model: Any?) {
        (model as? LiveShowModel)?.let {
            // R.mipmap.grey_bg is passed alongside the avatar image. A model that is not a
            // LiveShowModel leaves both views unchanged.
            itemView.userAvatarView.appLoad(it.user.avatarImage, R.mipmap.grey_bg)
            itemView.userNameTextView.text = it.user.name
        }
    }
}
