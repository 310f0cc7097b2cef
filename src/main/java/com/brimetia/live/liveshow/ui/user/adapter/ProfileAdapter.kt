/*
 * Backs a RecyclerView with nine kinds of row, one for each model class registered in init. The
 * init block adds the classes in a fixed order, and onCreateViewHolder picks a holder by the
 * viewType number at the same position, so both lists must change together. Every new holder is
 * wired to the shared viewHolderConfig before it is returned.
 */
package com.brimetia.live.liveshow.ui.user.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.user.viewholder.ProfileActionViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileDescriptionViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileFeedUploadViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileHeaderViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileHighRiskViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileImageCoverViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileLiveStateViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileTimeLineTitleVIewHolder
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileActionViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileDescriptionViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileFeedUploadViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHighRiskModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileLiveStateModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfilePostViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileTimeLineTitleViewModel
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class ProfileAdapter : BaseRecyclerAdapter() {


    /**
     * Order matters: index 0 is ProfileHeaderViewModel and index 8 is FooterViewModel, matching
     * the when branches below.
     */
    init {
        typeList.add(ProfileHeaderViewModel::class.java)
        typeList.add(ProfileFeedUploadViewModel::class.java)
        typeList.add(ProfileLiveStateModel::class.java)
        typeList.add(ProfileHighRiskModel::class.java)
        typeList.add(ProfileDescriptionViewModel::class.java)
        typeList.add(ProfileActionViewModel::class.java)
        typeList.add(ProfileTimeLineTitleViewModel::class.java)
        typeList.add(ProfilePostViewModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // viewType 7 (ProfilePostViewModel) gets ProfileImageCoverViewHolder, and else covers 8
        // (FooterViewModel) as well as any number outside 0 to 7.
        val holder = when (viewType) {
            0 -> ProfileHeaderViewHolder.creator(parent)
            1 -> ProfileFeedUploadViewHolder.creator(parent)
            2 -> ProfileLiveStateViewHolder.creator(parent)
            3 -> ProfileHighRiskViewHolder.creator(parent)
            4 -> ProfileDescriptionViewHolder.creator(parent)
            5 -> ProfileActionViewHolder.creator(parent)
            6 -> ProfileTimeLineTitleVIewHolder.creator(parent)
            7 -> ProfileImageCoverViewHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }
        // Click wiring happens once here at creation, not on each bind, so recycled holders keep
        // it.
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
