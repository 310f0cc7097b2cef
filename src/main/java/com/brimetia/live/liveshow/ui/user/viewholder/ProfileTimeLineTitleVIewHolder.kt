/*
 * Binds the timeline title row of a profile list: the post-count title view is hidden when the
 * user has posts, and otherwise it is shown with the no_time_line string.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileTimeLineTitleViewModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileTimeLineTitleVIewHolder(
    itemView: View
) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup) = ProfileTimeLineTitleVIewHolder(
            parent.appInflate(R.layout.view_holder_profile_time_line_title)
        )
    }

    override fun config(model: Any?) {
        // Models of any other type are ignored and leave the view as it was.
        when (model) {
            is ProfileTimeLineTitleViewModel -> {
                // A postCount of zero or below takes the else branch; the text is set only there,
                // so the hidden view keeps whatever text it had before.
                if (model.userModel.postCount > 0) {
                    itemView.findViewById<TextView>(R.id.postCountTitleView).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.postCountTitleView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.postCountTitleView).text = itemView.context.getString(R.string.no_time_line)
                }
            }
        }
    }
}
