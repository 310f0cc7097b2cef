/*
 * Holds an item view and binds arbitrary data to it through config.
 */
package com.brimetia.live.liveshow.view.viewholder

import android.view.View

abstract class BaseListViewHolder(val itemView: View) {

    abstract fun config(data: Any?)
}
