/*
 * Binds a hashtag row, showing its name in fake bold, its trimmed summary and a line built from
 * its user count.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class FeedHashtagHolder(itemView: View): BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is HashTag) {
            itemView.findViewById<TextView>(R.id.titleTextView).run {
                text = model.name
                paint.isFakeBoldText = true
            }
            // The !! throws when summary is null, so every HashTag bound here must carry one.
            itemView.findViewById<TextView>(R.id.descriptionTextView).text = model.summary!!.trim()
            // userCount is passed as the format argument of the join_this_topic string.
            itemView.findViewById<TextView>(R.id.userCountTextView).text = itemView.context.getString(R.string.join_this_topic, model.userCount)
        }
    }

    companion object {
        fun creator(parent: ViewGroup): FeedHashtagHolder {
            return FeedHashtagHolder(parent.appInflate(R.layout.view_holder_feed_hashtag))
        }
    }
}
