/*
 * Shows a Location's name in bold in a list row; the creator inflates the row layout, and config
 * ignores any model that is not a Location.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.location.Location
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LocationViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup): LocationViewHolder {
            val view = parent.appInflate(R.layout.view_holder_location)
            return LocationViewHolder(view)
        }
    }

    override fun config(model: Any?) {
        if (model is Location) {
            // Fake bold thickens the glyphs through the paint, so no bold typeface is needed.
            itemView.findViewById<TextView>(R.id.locationNameTextView).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.locationNameTextView).text = model.name
        }
    }
}
