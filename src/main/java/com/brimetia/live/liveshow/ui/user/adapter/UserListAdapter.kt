/*
 * Backs a list of UserModel rows mixed with NewAlohaNotifyModel rows, an EmptyNotifyHolder row and
 * a footer. UserModel and NewAlohaNotifyModel, registered at indexes 0 and 1, share
 * UserListViewHolder, while index 2 gets EmptyNotifyHolder and every other value the footer.
 */
package com.brimetia.live.liveshow.ui.user.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.data.notify.model.EmptyNotifyHolderModel
import com.brimetia.live.liveshow.data.notify.model.NewAlohaNotifyModel
import com.brimetia.live.liveshow.ui.notify.EmptyNotifyHolder
import com.brimetia.live.liveshow.ui.user.viewholder.UserListViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * showMatchedSign is copied into each UserListViewHolder only when that holder is created, so
 * changing it later affects only holders made after the change.
 */
class UserListAdapter(var showMatchedSign: Boolean = true) : BaseRecyclerAdapter() {

    init {
        typeList.add(UserModel::class.java)
        typeList.add(NewAlohaNotifyModel::class.java)
        typeList.add(EmptyNotifyHolderModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = when (viewType) {
            0, 1 -> {
                UserListViewHolder.creator(parent).apply {
                    showMatchedSign = this@UserListAdapter.showMatchedSign
                }
            }
            2 -> EmptyNotifyHolder.creator(parent)
            else -> FooterViewHolder.creator(parent)
        }
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
