/*
 * Binds a GameModel into the shared profile list row: it swaps the resource icon for a loaded game
 * icon, shows the title and optional description, and makes the whole row open the game's url.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.GameModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class GameItemViewHolder(itemView:View):BaseRecyclerViewHolder(itemView){
    companion object {
        fun creator(parent: ViewGroup): GameItemViewHolder {
            val view = parent.appInflate(R.layout.recycler_item_profile_list)
            return GameItemViewHolder(view)
        }
    }

    override fun config(model: Any?) {
        if (model is GameModel) {
            val titleImageView = itemView.findViewById<ImageView>(R.id.titleImageView)
            // Hidden because this row shows the remote icon in ahTitleImageView instead of the
            // fixed resource image that BalanceViewHolder uses.
            titleImageView.visibility = View.GONE
            val ahTitleImageView = itemView.findViewById<AHImageView>(R.id.ahTitleImageView)
            // With a null icon the view is hidden, though appLoad below is still called with null.
            ahTitleImageView.visibility = if (model.icon != null) View.VISIBLE else View.GONE
            itemView.findViewById<AHImageView>(R.id.ahTitleImageView)
                .appLoad(model.icon)
            val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)
            titleTextView.text = model.title
            // The three lookups all return the same contentTextView: it gets grey text at 40
            // percent alpha and is hidden when description is null.
            itemView.findViewById<TextView>(R.id.contentTextView)
                    .setTextColor(withAlpha(0xff404040.toInt(), 0.4f))
            val contentTextView = itemView.findViewById<TextView>(R.id.contentTextView)
            contentTextView.visibility = if (model.description != null) View.VISIBLE else View.GONE
            val contentTextView2 = itemView.findViewById<TextView>(R.id.contentTextView)
            contentTextView2.text = model.description
            // The click handler captures the model bound in this config call.
            itemView.onSingleClick {
                UrlRouter.openUrl(itemView.context, model.url)
            }
        }
    }
}
