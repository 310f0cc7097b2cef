/*
 * Builds a list of section titles and regions: view type 0 becomes a title row, and any other type
 * becomes a region row that receives this adapter so it can look at its neighbours.
 */
package com.brimetia.live.liveshow.ui.setting.adapter

import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.setting.viewholder.AreaListViewHolder
import com.brimetia.live.liveshow.ui.setting.viewholder.SettingStyleTitleViewHolder
import com.brimetia.live.liveshow.ui.setting.viewmodel.TitleViewModel
import quavarix.android.framework.data.common.model.RegionModel
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AreaListAdapter : BaseRecyclerAdapter() {

    /**
     * Registration order matches the numbered cases in onCreateViewHolder, title first and region
     * second.
     */
    init {
        typeList.add(TitleViewModel::class.java)
        typeList.add(RegionModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            0 -> {
                SettingStyleTitleViewHolder.creator(parent)
            }
            else -> {
                AreaListViewHolder.creator(parent, this)
            }
        }.apply { bindViewClickEvent(viewHolderConfig) }
    }
}
