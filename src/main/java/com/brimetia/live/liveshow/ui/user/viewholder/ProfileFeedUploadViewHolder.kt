/*
 * Binds the feed-upload progress row on a profile: creator inflates the progress layout, and
 * config, for a ProfileFeedUploadViewModel, only switches profileFeedUploadLayout to its
 * progress-only display by calling onlyDisPlayProgressStyle(true). No field of the model is read,
 * so every bind gives the same state.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileFeedUploadViewModel

import kotlinx.android.synthetic.main.view_holder_profile_progress_layout.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileFeedUploadViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        if (model is ProfileFeedUploadViewModel) {
            itemView.profileFeedUploadLayout.onlyDisPlayProgressStyle(true)
        }
    }

    companion object {
        fun creator(parent: ViewGroup): ProfileFeedUploadViewHolder {
            return ProfileFeedUploadViewHolder(parent.appInflate(R.layout.view_holder_profile_progress_layout))
        }
    }
}
