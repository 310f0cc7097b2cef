/*
 * Footer row that reuses the progress-footer layout but binds only the progress bar from a
 * FooterViewModel.
 */
package com.brimetia.live.liveshow.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel

class LiveListFooterViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    companion object {
        fun creator(parent: ViewGroup): LiveListFooterViewHolder {
            return LiveListFooterViewHolder(parent.appInflate(R.layout.view_holder_progress_footer))
        }
    }

    override fun config(data: Any?) {
        // The footer text view is never touched here, so it keeps whatever state the inflated
        // layout gives it.
        if (data is FooterViewModel) {
            itemView.findViewById<ProgressBar>(R.id.footerProgressBarView).visibility =
                    if (data.isProgressVisible()) View.VISIBLE else View.GONE
        }
    }

}
