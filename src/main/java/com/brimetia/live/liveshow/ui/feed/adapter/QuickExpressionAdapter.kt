/*
 * Builds a QuickExpressionViewHolder for every row regardless of viewType and binds each one to
 * the adapter's shared click config, so item clicks reach whatever handler that config carries.
 */
package com.brimetia.live.liveshow.ui.feed.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.ui.feed.viewholder.QuickExpressionViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class QuickExpressionAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder = QuickExpressionViewHolder.creator(parent)
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }
}
