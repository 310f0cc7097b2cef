/*
 * Supplies one pager page per VipPurchaseGuideViewModel: the base adapter holds the list, each
 * page starts as a new VipPurchaseGuideLayout, and binding fills it from its model.
 */
package com.brimetia.live.liveshow.view.adapter

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.view.widget.VipPurchaseGuideLayout

import quavarix.android.framework.data.common.model.VipPurchaseGuideViewModel
import quavarix.android.framework.view.viewpager.BasePagerAdapter

/**
 * One pager page per VipPurchaseGuideViewModel.
 */
class VipPurchaseGuideAdapter(override val modelList: List<VipPurchaseGuideViewModel>) : BasePagerAdapter(modelList) {

    override fun instantiateItemView(container: ViewGroup, model: Any, position: Int): View {
        val context = container.context
        return VipPurchaseGuideLayout(context)
    }

    override fun bindItemView(itemView: View, model: Any, position: Int, isFirstBind: Boolean) {
        // If either the view or the model has another type, binding is skipped and the page stays
        // unfilled.
        if (itemView is VipPurchaseGuideLayout && model is VipPurchaseGuideViewModel) {
            itemView.configVipPurchaseGuideView(model)
        }
    }

}
