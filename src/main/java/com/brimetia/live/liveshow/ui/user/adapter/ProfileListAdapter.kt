/*
 * Backs a RecyclerView of header, game, level, balance and list rows. Five model classes are
 * registered in init, and onCreateViewHolder maps viewType 0 to 3 onto matching holders in the
 * same order, with every other value falling to ProfileListViewHolder. Each holder gets the shared
 * click config at creation.
 */
package com.brimetia.live.liveshow.ui.user.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.user.viewholder.BalanceViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.GameItemViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.LiveShowLevelViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.ProfileListViewHolder
import com.brimetia.live.liveshow.ui.user.viewholder.UserHeaderViewHolder
import com.brimetia.live.liveshow.ui.user.viewmodel.BalanceViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.LiveShowLevelViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderPasterViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileListViewModel

import quavarix.android.framework.data.common.model.GameModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileListAdapter : BaseRecyclerAdapter() {


    init {
        // ProfileHeaderPasterViewModel at index 0 is drawn by UserHeaderViewHolder, a holder whose
        // name differs from its model.
        typeList.add(ProfileHeaderPasterViewModel::class.java)
        typeList.add(GameModel::class.java)
        typeList.add(LiveShowLevelViewModel::class.java)
        typeList.add(BalanceViewModel::class.java)
        typeList.add(ProfileListViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // The else branch takes viewType 4 (ProfileListViewModel) and any unexpected number.
        val holder = when (viewType) {
            0 -> UserHeaderViewHolder.creator(parent)
            1 -> GameItemViewHolder.creator(parent)
            2 -> LiveShowLevelViewHolder.creator(parent)
            3 -> BalanceViewHolder.creator(parent)
            else -> ProfileListViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
