/*
 * Shows a list of live rooms followed by a footer row, picking the holder by viewType.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import android.view.ViewGroup

import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.ui.liveshow.viewholder.BaseLiveShowViewHolder
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder

import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class BaseLiveShowListAdapter : BaseRecyclerAdapter(){
    /**
     * The classes are added in the same order as the viewType branches below: LiveShowModel first,
     * FooterViewModel second.
     */
    init {
        typeList.add(LiveShowModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            // Only room holders get click events bound; the footer holder is returned as created,
            // and any viewType other than 0 yields a footer.
            0 -> BaseLiveShowViewHolder.creator(parent).apply {
                bindViewClickEvent(viewHolderConfig)
            }
            //下拉刷新 页脚布局
            else -> FooterViewHolder.creator(parent)

        }
    }
}
