/*
 * Shows the high-risk notice text from a ProfileHighRiskModel and hides the whole notice layout
 * when highRisk is false.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHighRiskModel

import kotlinx.android.synthetic.main.view_holder_profile_high_risk.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileHighRiskViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    override fun config(model: Any?) {
        // Any other model type returns at once and leaves the views as they were last bound.
        if (model !is ProfileHighRiskModel) return
        itemView.profileHighRiskLayout.visibility = if (model.highRisk) View.VISIBLE else View.GONE
        itemView.highRiskTitle.text = model.highRiskNotice
    }

    companion object {
        fun creator(parent: ViewGroup): ProfileHighRiskViewHolder {
            return ProfileHighRiskViewHolder(parent.appInflate(R.layout.view_holder_profile_high_risk))
        }
    }
}
