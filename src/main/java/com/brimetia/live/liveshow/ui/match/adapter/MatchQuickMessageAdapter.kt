package com.brimetia.live.liveshow.ui.match.adapter

import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.match.viewholder.MatchQuickMessageViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class MatchQuickMessageAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return MatchQuickMessageViewHolder.creator(parent)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        if (position >= 0) {
            holder.setModel(modelList[getPosition(position)])
        }
    }

    /**
     * Wraps the index, e.g. 7 with 3 models gives 1; modelList must be non-empty or the modulo
     * throws.
     */
    fun getPosition(position: Int) = position % modelList.size

    /**
     * Reports Int.MAX_VALUE so the list scrolls as if endless, or 0 while modelList is empty;
     * getPosition maps each index back into modelList.
     */
    override fun getItemCount() = if (modelList.isEmpty()) 0 else Int.MAX_VALUE
}
