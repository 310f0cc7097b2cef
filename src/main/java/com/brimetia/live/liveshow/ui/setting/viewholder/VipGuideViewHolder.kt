/*
 * Holds a fixed VIP guide block in the match settings list. All of its content comes from the
 * inflated layout.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class VipGuideViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    /**
     * The model is ignored, so every bind leaves the views exactly as inflated.
     */
    override fun config(model: Any?) {
    }

    companion object {
        fun creator(parent: ViewGroup): VipGuideViewHolder {
            return VipGuideViewHolder(parent.appInflate(R.layout.layout_vip_guide_in_match_setting_view))

        }
    }
}
