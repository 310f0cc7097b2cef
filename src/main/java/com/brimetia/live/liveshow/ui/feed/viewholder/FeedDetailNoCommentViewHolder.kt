/*
 * Shows the empty-comments placeholder of a post's detail list in a light or a dark style. The
 * style is fixed when creator builds the holder and is applied on each bind of a
 * FeedDetailNoCommentModel; the model's contents are never read.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * lightModel defaults to true, so a holder built without it uses the white style.
 */
class FeedDetailNoCommentViewHolder(itemView: View, private val lightModel: Boolean = true) :
    BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup, lightModel: Boolean = true) =
            FeedDetailNoCommentViewHolder(
                parent.appInflate(R.layout.view_holder_feed_detail_no_comment),
                lightModel
            )
    }

    override fun config(model: Any?) {
        when (model) {
            is FeedDetailNoCommentModel -> {
                configStyle(lightModel)
            }
        }
    }

    /**
     * The parameter shadows the field, and config passes the field's value. Light mode gives a
     * white background and the 0xff404040 text color at 0.3 alpha; dark mode gives black with
     * white text.
     */
    private fun configStyle(lightModel: Boolean = true) {
        if (lightModel) {
            itemView.findViewById<ConstraintLayout>(R.id.noCommentLayout).setBackgroundColor(Color.WHITE)
            itemView.findViewById<TextView>(R.id.noCommentTextView)
                .setTextColor(0xff404040.toInt().withAlpha(0.3f))
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.noCommentLayout).setBackgroundColor(Color.BLACK)
            itemView.findViewById<TextView>(R.id.noCommentTextView).setTextColor(Color.WHITE)
        }
    }

}
