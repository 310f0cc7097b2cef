/*
 * Builds the room lists from four row kinds, ad, room group, section title string and footer, and
 * binds click events on every holder it creates.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.data.live.model.LiveShowGroupModel
import com.brimetia.live.liveshow.ui.liveshow.viewholder.AdViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewholder.LiveShowViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewholder.TilteViewHolder
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.AdViewModel
import com.brimetia.live.liveshow.view.viewholder.LiveListFooterViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * 热门推荐、新人首播、已关注、附近直播 （广告属于热门推荐列表）
 */
class LiveShowAdapter() : BaseRecyclerAdapter() {

    init {
        // Entry order is the viewType order used below: AdViewModel 0, LiveShowGroupModel 1,
        // String 2, FooterViewModel 3, so keep both in step when adding a type.
        typeList.apply {
            add(AdViewModel::class.java)//广告
            add(LiveShowGroupModel::class.java)//直播间信息
            add(String::class.java)//分组标题
            add(FooterViewModel::class.java)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // Any viewType beyond 2 falls to the footer holder.
        val viewHolder: BaseRecyclerViewHolder = when (viewType) {
            0 -> AdViewHolder.creator(parent)
            1 -> LiveShowViewHolder.creator(parent)
            2 -> TilteViewHolder.creator(parent)
            else -> LiveListFooterViewHolder.creator(parent)
        }

        // Applied to all four holders, footer included, unlike BaseLiveShowListAdapter.
        viewHolder.bindViewClickEvent(viewHolderConfig)
        return viewHolder
    }
}
