/*
 * Lays out nearby content on a three-column grid. User and hidden-user cells take one column each,
 * while every other model takes the whole row. The models handled here are the no-body notice, the
 * same-city recommendation, the VIP-required notice and the footer. The class order added in init
 * lines up with the viewType numbers 0 to 5 in onCreateViewHolder, so the two must change
 * together.
 */
package com.brimetia.live.liveshow.ui.match.adapter

import android.view.ViewGroup
import com.brimetia.live.liveshow.data.match.model.NearbyHideUserViewModel
import com.brimetia.live.liveshow.data.match.model.NearbySameCityRecommendViewModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.ui.match.viewholder.NearbyFragmentHolder
import com.brimetia.live.liveshow.ui.match.viewholder.NearbyHideUserViewHolder
import com.brimetia.live.liveshow.ui.match.viewholder.NearbyNoBodyViewHolder
import com.brimetia.live.liveshow.ui.match.viewholder.NearbySameCityRecommendViewHolder
import com.brimetia.live.liveshow.ui.match.viewholder.NearbyVipRequiredViewHolder
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyNoBodyViewModel
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyVipRequiredViewModel
import com.brimetia.live.liveshow.view.adapter.MutableColumnRecyclerAdapter
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class NearByAdapter : MutableColumnRecyclerAdapter() {

    override fun spanCount() = 3

    override fun getSpanSize(position: Int): Int {
        // A negative position falls back to a single column before modelList is indexed.
        if (position < 0) {
            return 1
        }
        val model = modelList[position]
        // For example, three NearbyUserModel cells fill one row at one column each, and a
        // following footer returns 3 and takes a row of its own.
        return when (model) {
            is NearbyHideUserViewModel -> 1
            is NearbyUserModel -> 1
            else -> spanCount()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val holder: BaseRecyclerViewHolder = when (viewType) {
            0 -> NearbyFragmentHolder.creator(parent)
            1 -> NearbyNoBodyViewHolder.creator(parent)
            2 -> NearbyHideUserViewHolder.creator(parent)
            3 -> NearbySameCityRecommendViewHolder.creator(parent)
            4 -> NearbyVipRequiredViewHolder.creator(parent)

            else -> FooterViewHolder.creator(parent)
        }
        // Every holder is bound to viewHolderConfig so that clicks reach the shared handler.
        holder.bindViewClickEvent(viewHolderConfig)
        return holder
    }

    init {
        typeList.add(NearbyUserModel::class.java)
        typeList.add(NearbyNoBodyViewModel::class.java)
        typeList.add(NearbyHideUserViewModel::class.java)
        typeList.add(NearbySameCityRecommendViewModel::class.java)
        typeList.add(NearbyVipRequiredViewModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }
}
