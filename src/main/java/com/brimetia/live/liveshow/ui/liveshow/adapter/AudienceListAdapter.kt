/*
 * Lists the room's audience with one holder type: every viewType gets an AudienceListViewHolder,
 * and click events are wired from the adapter's viewHolderConfig when each holder is created.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.liveshow.viewholder.AudienceListViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * 直播间观众列表 适配器
 */
class AudienceListAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return with(AudienceListViewHolder.creator(parent)) {
            bindViewClickEvent(viewHolderConfig)
            this
        }
    }
}
