/*
 * View holder for the cell that offers adding a new avatar; the companion creator inflates
 * view_holder_add_new_avatar into the parent and wraps it, and config accepts only a
 * ProfileAvatarsViewModel as its model.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileAvatarsViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AddNewAvatarViewHolder(itemView:View):BaseRecyclerViewHolder(itemView){

    companion object {
        fun creator(parent: ViewGroup): AddNewAvatarViewHolder {
            val view = parent.appInflate(R.layout.view_holder_add_new_avatar)
            return AddNewAvatarViewHolder(view)
        }
    }

    override fun config(model: Any?) {
        if (model is ProfileAvatarsViewModel) {

        }
    }
}
