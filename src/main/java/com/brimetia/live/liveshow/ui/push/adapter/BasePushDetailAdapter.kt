/*
 * Creates the view holders for a recycler list that mixes header rows (NewPushHeaderModel) with
 * per-user item rows (NewPushLiveShowItemModel). The init block registers the header model class
 * first and the item model class second. onCreateViewHolder then gives view type 0 a header holder
 * and type 1 an item holder, in that same order.
 */
package com.brimetia.live.liveshow.ui.push.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.push.holder.NewPushHeaderHolder
import com.brimetia.live.liveshow.ui.push.holder.NewPushItemHolder
import com.brimetia.live.liveshow.ui.push.model.NewPushHeaderModel
import com.brimetia.live.liveshow.ui.push.model.NewPushLiveShowItemModel

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class BasePushDetailAdapter : BaseRecyclerAdapter() {
    init {
        // Registration order matters: the header class goes in before the item class, matching the
        // numbering used in onCreateViewHolder.
        typeList.add(NewPushHeaderModel::class.java)
        typeList.add(NewPushLiveShowItemModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            // Every holder created here is passed the adapter's viewHolderConfig through
            // bindViewClickEvent, so click handling is attached when the holder is built rather
            // than when it is bound.
            0 -> NewPushHeaderHolder.creator(parent).apply { bindViewClickEvent(viewHolderConfig) }
            1 -> NewPushItemHolder.creator(parent).apply { bindViewClickEvent(viewHolderConfig) }
            else -> NewPushItemHolder.creator(parent).apply { bindViewClickEvent(viewHolderConfig) }
        }
    }
}
