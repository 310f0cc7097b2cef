/*
 * Binds a plain String title into a row inflated from the title layout. Build rows through creator
 * so that the view contains titleTextView.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewholder

import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R

import kotlinx.android.synthetic.main.view_holder_title.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class TilteViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): TilteViewHolder {
            return TilteViewHolder(parent.appInflate(R.layout.view_holder_title))
        }
    }

    override fun config(model: Any?) {
        (model as? String)?.let {
            itemView.titleTextView.text = it
        }
    }

}
