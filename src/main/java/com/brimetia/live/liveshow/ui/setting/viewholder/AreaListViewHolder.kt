/*
 * Renders one region row: its name plus a divider whose visibility depends on the item after it in
 * the owning adapter's modelList.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.adapter.AreaListAdapter
import quavarix.android.framework.data.common.model.RegionModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class AreaListViewHolder(itemView: View, val adapter: AreaListAdapter) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(
                parent: ViewGroup,
                adapter: AreaListAdapter
        ): AreaListViewHolder {
            return AreaListViewHolder(
                    parent.appInflate(R.layout.view_holder_area_list, false), adapter
            )
        }
    }

    override fun config(model: Any?) {
        if (model is RegionModel) {
            itemView.findViewById<TextView>(R.id.areaTextView).text = model.name
            // getOrNull returns null past the end, so in a 3-item list the row at position 2 reads
            // index 3, gets null and hides its line. A String next item hides it too, and
            // INVISIBLE keeps the line's space, unlike GONE.
            val nextData = adapter.modelList.getOrNull(adapterPosition + 1)
            itemView.findViewById<View>(R.id.lineView).visibility = when (nextData != null && nextData !is String) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }
        }
    }
}
