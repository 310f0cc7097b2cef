/*
 * Shows one page of the VIP purchase guide pager: the guide layout is inflated once at
 * construction, and configVipPurchaseGuideView then fills its image, title and content from a
 * VipPurchaseGuideViewModel.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_vip_purchase_guide.view.*
import quavarix.android.framework.data.common.model.VipPurchaseGuideViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.viewpager.BasePagerLayout

/**
 * Vip购买开通引导页
 */
class VipPurchaseGuideLayout : BasePagerLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_vip_purchase_guide, true)
    }

    /**
     * Must run after construction because it writes to views from the inflated layout; imageId is
     * used as a drawable resource id.
     */
    fun configVipPurchaseGuideView(vipPurchaseModel: VipPurchaseGuideViewModel) {
        vipPurchaseGuideImageView.setImageResource(vipPurchaseModel.imageId)
        vipPurchaseGuideTitle.text = vipPurchaseModel.name
        vipPurchaseGuideContent.text = vipPurchaseModel.content
    }
}
