/*
 * Drives the match-filter settings list with six row kinds: titles, a VIP guide, a location item,
 * checkbox filters, range filters and a footer. The constructor registers each model class, and
 * onCreateViewHolder turns a view-type number into the matching holder. It then runs
 * bindViewClickEvent with the adapter's viewHolderConfig on every holder it creates.
 */
package com.brimetia.live.liveshow.ui.setting.adapter

import android.view.ViewGroup
import com.brimetia.live.liveshow.ui.setting.viewholder.CheckBoxMatchFilterViewHolder
import com.brimetia.live.liveshow.ui.setting.viewholder.LocationItemViewHolder
import com.brimetia.live.liveshow.ui.setting.viewholder.RangeMatchFilterViewHolder
import com.brimetia.live.liveshow.ui.setting.viewholder.SettingStyleTitleViewHolder
import com.brimetia.live.liveshow.ui.setting.viewholder.VipGuideViewHolder
import com.brimetia.live.liveshow.ui.setting.viewmodel.CheckBoxMatchFilterViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.LocationItemViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.RangeMatchFilterViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.TitleViewModel
import com.brimetia.live.liveshow.ui.setting.viewmodel.VipGuideViewModel
import com.brimetia.live.liveshow.view.viewholder.FooterViewHolder
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class MatchFilterAdapter : BaseRecyclerAdapter() {

    /**
     * The order here matches the numbered cases in onCreateViewHolder, so inserting or moving a
     * class means renumbering those cases too.
     */
    init {
        typeList.add(TitleViewModel::class.java)
        typeList.add(VipGuideViewModel::class.java)
        typeList.add(LocationItemViewModel::class.java)
        typeList.add(CheckBoxMatchFilterViewModel::class.java)
        typeList.add(RangeMatchFilterViewModel::class.java)
        typeList.add(FooterViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        return when (viewType) {
            0 -> {
                SettingStyleTitleViewHolder.creator(parent)
            }
            1 -> {
                VipGuideViewHolder.creator(parent)
            }
            2 -> {
                LocationItemViewHolder.creator(parent)
            }
            3 -> {
                CheckBoxMatchFilterViewHolder.creator(parent)
            }
            4 -> {
                RangeMatchFilterViewHolder.creator(parent)
            }
            else -> {
                // Reached for type 5 and any other number not matched above, so an unexpected type
                // renders as a footer rather than throwing.
                FooterViewHolder.creator(parent)
            }
        }.apply { bindViewClickEvent(viewHolderConfig) }
    }
}
