/*
 * Binds a BalanceViewModel into the shared profile list row: config sets the wallet icon and the
 * money title, then picks the description text and its color from the balance.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.BalanceViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class BalanceViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {


    companion object {
        fun creator(parent: ViewGroup): BalanceViewHolder {
            // Inflates the same row layout as GameItemViewHolder, so both holders rely on the ids
            // inside recycler_item_profile_list.
            val view = parent.appInflate(R.layout.recycler_item_profile_list)
            return BalanceViewHolder(view)
        }
    }

    override fun config(model: Any?) {
        if (model is BalanceViewModel) {
            val titleImageView = itemView.findViewById<ImageView>(R.id.titleImageView)
            titleImageView.setImageResource(R.mipmap.mypage_item_icon_wallet)
            val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)
            titleTextView.text = itemView.context.getString(R.string.money)
            val description: String
            // A positive balance shows its number in dark grey at 40 percent alpha, while zero or
            // a negative balance shows the purchase prompt in red; for example, balance 25 gives
            // grey "25" and balance 0 gives red purchase text.
            val textColor = if (model.balance > 0) {
                description = "${model.balance}"
                withAlpha(0xff404040.toInt(), 0.4f)
            } else {
                description = itemView.context.getString(R.string.purchase)
                0xffff2626.toInt()
            }
            val descriptionTextView = itemView.findViewById<TextView>(R.id.descriptionTextView)
            descriptionTextView.text = description
            itemView.findViewById<TextView>(R.id.descriptionTextView).setTextColor(textColor)
        }
    }
}
