/*
 * Binds a LocationPermissionViewModel to one alert row: the title text is always written, and the
 * title color only when the model carries one. The companion creator inflates the alert-item
 * layout, so adapters build holders through it rather than through the constructor.
 */
package com.brimetia.live.liveshow.ui.match.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.match.adapter.LocationPermissionViewModel
import com.brimetia.live.liveshow.view.viewholder.BaseListViewHolder
import quavarix.android.framework.extension.appInflate

/**
 * @Description : 请求位置权限
 */
class LocationPermissionViewHolder(iteView: View) : BaseListViewHolder(iteView) {
    override fun config(model: Any?) {
        if (model is LocationPermissionViewModel) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = model.titleText
            // A null color leaves whatever color the layout or an earlier bind set on the title.
            model.textColor?.let {
                itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(it)
            }
        }
    }

    companion object {
        fun creator(parent: ViewGroup): LocationPermissionViewHolder {
            return LocationPermissionViewHolder(
                parent.appInflate(
                    R.layout.layout_alert_item
                )
            )
        }
    }
}
