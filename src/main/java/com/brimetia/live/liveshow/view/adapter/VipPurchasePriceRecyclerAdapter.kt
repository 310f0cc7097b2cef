/*
 * Recycler adapter that makes every row a VipPurchasePriceViewHolder, with click handling taken
 * from the base adapter's viewHolderConfig.
 */
package com.brimetia.live.liveshow.view.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.view.viewholder.VipPurchasePriceViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class VipPurchasePriceRecyclerAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // This adapter wires click events once, when a holder is created, and not on each rebind.
        return VipPurchasePriceViewHolder.creator(parent).also { viewHolder ->
            viewHolder.bindViewClickEvent(viewHolderConfig)
        }
    }

}
