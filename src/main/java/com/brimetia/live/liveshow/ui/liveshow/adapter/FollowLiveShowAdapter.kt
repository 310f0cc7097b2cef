/*
 * Lists followed rooms as avatars: every viewType gets a UserAvatarViewHolder whose click events
 * are wired from viewHolderConfig as it is created.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.liveshow.viewholder.UserAvatarViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 已关注直播间列表 适配器
 */
class FollowLiveShowAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return with(UserAvatarViewHolder.creator(parent)) {
            bindViewClickEvent(viewHolderConfig)
            this
        }
    }
}
