/*
 * Builds a single-type recycler list in which each PushLabel row is shown by a PushRecoveryHolder,
 * with its click handling attached through viewHolderConfig.
 */
package com.brimetia.live.liveshow.ui.push.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.push.holder.PushRecoveryHolder

import quavarix.android.framework.data.user.result.PushLabel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class PushRecoveryAdapter : BaseRecyclerAdapter() {

    init {
        typeList.add(PushLabel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        // Only PushLabel is registered, so every view type gets the same holder and viewType is
        // not read.
        return PushRecoveryHolder.creator(parent).apply { bindViewClickEvent(viewHolderConfig) }
    }

}
