/*
 * List footer row that shows a progress bar and an optional coloured message. The creator inflates
 * the progress-footer layout, and config reads visibility, text and colour from a FooterViewModel
 * on each bind.
 */
package com.brimetia.live.liveshow.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class FooterViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        /**
         * Inflates the footer layout against the parent so the row can be handed to a recycler
         * adapter.
         */
        fun creator(parent: ViewGroup): FooterViewHolder {
            return FooterViewHolder(parent.appInflate(R.layout.view_holder_progress_footer))
        }
    }

    override fun config(data: Any?) {
        // Any other data type is ignored, leaving the views as they were last bound.
        if (data is FooterViewModel) {
            itemView.findViewById<ProgressBar>(R.id.footerProgressBarView).visibility =
                    if (data.isProgressVisible()) View.VISIBLE else View.GONE
            // Text and colour are set only when the text is shown; hiding it keeps the previous
            // text in the view.
            if (data.isTextVisible()) {
                itemView.findViewById<TextView>(R.id.footerTextView).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.footerTextView).text = data.text()
                itemView.findViewById<TextView>(R.id.footerTextView).setTextColor(data.textColor())
            } else {
                itemView.findViewById<TextView>(R.id.footerTextView).visibility = View.GONE
            }
        }
    }
}
